/*
 * Supplies fixed channel identity strings; each getter returns a static constant, so every
 * instance reports the same values.
 */
package brasaria.android.channels.Info;

/** 
*@see 模块名：				Brasaria_Channels_Info.java
*@see 功能描述：			渠道的版本信息
**/

public class Brasaria_Channels_Info 
{
	final private static String ClassName   = "Brasaria_FBPlay_Charging";
	final private static String PackageName ="brasaria.android.channels.FB_Play";
	
	/**
	 * No method here returns this version; only direct field access reads it.
	 */
	public  static final String Other_VER = "13.2.0";
	public  static final String CHANNELS_VER = "10653.004";
	
	public Brasaria_Channels_Info()
	{
		
	}
	
	public String getPackageName()
	{
		return PackageName;
	}
	
	public String getClassName()
	{
		return ClassName;
	}
	
	public String getChannelsVer() {
		return CHANNELS_VER;
	}
}
