/*
 * Keeps a local copy of a bundled resource set in step with a version descriptor fetched from a
 * server. On construction, init seeds the files directory from the APK assets: main.cnf and each
 * asset it lists are copied, and a version record is written per asset under a .ver subdirectory.
 * It then asks the server for the current version. If that differs from the recorded main.cnf
 * version, the new main.cnf is downloaded to a temp directory and copied into storage. Each listed
 * asset that is missing or has a different recorded hash is then downloaded, checked by MD5 and
 * moved or unzipped into storage. The listener's onGetConfigStatus(true) reports completion, and
 * the failure paths report true as well, so the caller falls back to whatever is already stored.
 */
package brasaria.android.configure;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * Callers normally go through getInstance, which places the storage paths under the app files
 * directory; the public constructor takes the paths exactly as given.
 */
public class Brasaria_Configure_AssetsManager {
	private Context mContext = null;
	/**
	 * Subdirectory of the APK assets that holds main.cnf and the bundled copies of every asset it
	 * lists.
	 */
	private String mAssetDir = null;
	/**
	 * Directory holding the live assets and the .ver records; every path in this class is built
	 * under it or under the temp directory.
	 */
	private String mStoragePath = null;
	/**
	 * Downloads land here first and are installed into mStoragePath only after they pass their
	 * checks.
	 */
	private String mTempStoragePath = null;
	/**
	 * Address queried by getInitNetData for the version descriptor.
	 */
	private String mConfigureUpdateUrl = null;
	/**
	 * Base address taken from the server descriptor; the descriptor's idx and each asset's url are
	 * appended to it.
	 */
	private String mConfigureFileDownLoadUrl = null;
	/**
	 * Entries of the "assets" array of the main.cnf in use; only loadMainConfig assigns it.
	 */
	private List<AssetInfoModel> mAssetInfoList = null;
	private AssetsManagerListener mListener = null;
	private LowVerData mLowVerData = null;
	//正在下载的资源文件数
	private int mDownloadingCount = 0;

	/**
	 * Static cache of the asset directory listing, filled on the first isFileInAssets call and
	 * shared by every instance.
	 */
	private static String[] mAssetsList = null;
	private static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");
	/**
	 * Key of the JSON array in main.cnf that holds one object per asset.
	 */
	private static final String ASSET_ROOT_NODE_NAME = "assets";
	/**
	 * Name of the subdirectory of mStoragePath that holds one version file per asset.
	 */
	private static final String ASSET_VERSION_NAME = ".ver";
	
	// 主配置文件名
	private static final String ASSET_MAIN_CONF_NAME = "main.cnf";

	/**
	 * Of these callbacks, this class calls only onGetConfigStatus, and every call passes true.
	 */
	public interface AssetsManagerListener {
		public void onErrorDataReady(final String errorString);

		public void onDataUpdateStatus(final String path, final boolean ok);

		public void onGetConfigStatus(final boolean ok);
	}

	private static Brasaria_Configure_AssetsManager mConfigureAssetsManager;

	public static Brasaria_Configure_AssetsManager getInstance(Context context, String updateUrl,
			String savepath,
			String saveTemppath, String assetDir,
			AssetsManagerListener listener) {
		// The first call creates the instance; later calls return it and ignore all their
		// arguments, including a different listener.
		if (mConfigureAssetsManager == null) {
			// savepath and saveTemppath are relative names: "conf" becomes <filesDir>/conf.
			String saveP=context.getFilesDir()+"/"+savepath;
			String saveTP =context.getFilesDir()+"/"+saveTemppath;
			mConfigureAssetsManager = new Brasaria_Configure_AssetsManager(
					context, updateUrl, saveP,saveTP , assetDir,
					listener);
		}
		return mConfigureAssetsManager;
	}

	//构造
	public Brasaria_Configure_AssetsManager(Context context, String updateUrl,
			String savepath, String saveTemppath, String assetDir,
			AssetsManagerListener listener) {
		
		// All setup runs here, including starting the network request, so callbacks can arrive as
		// soon as construction returns.
		init(context, updateUrl, savepath, saveTemppath, assetDir, listener);

	}
	//初始化
	private void init(Context context, String updateUrl, String savepath,
			String saveTemppath, String assetDir, AssetsManagerListener listener) {
		mContext = context;
		mConfigureUpdateUrl = updateUrl;
		mStoragePath = savepath;
		mTempStoragePath = saveTemppath;
		mAssetDir = assetDir;
		mListener = listener;
		//先检测资源目录是否存在
		try {
			// The listing is taken through Brasaria_Entry_Model.mActivity, not mContext; when the
			// directory is missing or empty, init returns without notifying the listener.
			String[] listPath = Brasaria_Entry_Model.mActivity.getAssets().list(mAssetDir);
			if(listPath==null || (listPath!=null && listPath.length==0)){
				Logs.i("info", "Brasaria_Configure_AssetsManager mAssetDir is null");
				return;
			}
			//创建已存在资源目录
			File destDataRoot = new File(mStoragePath);
			if (!destDataRoot.exists()) {
				destDataRoot.mkdirs();
			}
			//创建临时目录
			File destTempDataRoot = new File(mTempStoragePath);
			if (!destTempDataRoot.exists()) {
				destTempDataRoot.mkdirs();
			}
			//读取本地主资源文件，asset/main.cnf
			loadMainConfig();
			
			//发送数据，获取服务器响应坐标地址
			getInitNetData();
		} catch (Exception e) {
			//出错，使用assets目录的本地资源
			if (mListener != null) {
				mListener.onGetConfigStatus(true);
			}
		}
	}
	
	/**
	 * Starts an asynchronous request for the version descriptor and compares its version with the
	 * stored main.cnf record. If there is no record, readAssetVersion returns null, the comparison
	 * differs and an update follows. For example, url "base/" and idx "main.cnf" produce the
	 * download address "base/main.cnf".
	 */
	private void getInitNetData(){
		Brasaria_Configure_Init_Net initNet =
				new Brasaria_Configure_Init_Net(Brasaria_Entry_Model.mActivity, mConfigureUpdateUrl,  
                new Brasaria_Configure_Init_Net.OnCompleteListener(){  
                    public void onComplete_Success(int status, JSONObject res) {  
                    	Logs.i("info", "getInitNetData res ="+res.toString());
	  	            	mLowVerData = new LowVerData(res);
	  	            	//返回的数据是最新的
	  	            	String currentVersion = readAssetVersion(ASSET_MAIN_CONF_NAME);//老资源版本号
	    	        	if(mLowVerData!=null) {
	    	        		if(!mLowVerData.version.equals(currentVersion)){
	    	        			//需要下载新的服务器资源包
	    	        			mConfigureFileDownLoadUrl = mLowVerData.url;
	    	        			String url = mConfigureFileDownLoadUrl+mLowVerData.idx;
	    	        			updateMainConfigureFile(url);
	    	        		}else{
	    						//不需要下载
	    						Logs.i("info", "getInitNetData local mainConfigure file is new");
								if (mListener != null) {
									mListener.onGetConfigStatus(true);
								}
	    	        		}
	    	        	}
                    }

                    // A failed request still reports true; the assets copied by loadMainConfig
                    // stay in use.
                    public void onComplete_Fail(int status) {  
                    	Logs.i("info", "getInitNetData onComplete_Fail");
						//没有获取到数据，使用assets目录的本地资源
						if (mListener != null) {
							mListener.onGetConfigStatus(true);
						}
                    }  
                });  
        initNet.start();  
	}

	/**
	 * Either validates the stored main.cnf or seeds it from the APK assets. It then makes sure
	 * each listed asset exists in storage, copying any that are missing from the APK, and records
	 * each entry's hash as its version.
	 */
	private void loadMainConfig() {
		if (Brasaria_Statics.IsNull(mStoragePath) || Brasaria_Statics.IsNull(mAssetDir)) {
			return;
		}
		synchronized (this) {
			//本地存储目录
			File dir = new File(mStoragePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			//主资源文件
			String mainConfigureStoragePath = mStoragePath + "/" + ASSET_MAIN_CONF_NAME;//资源主资源文件保存目录
			File file = new File(mainConfigureStoragePath);
			//main.cnf 文件存在且为文件
			if (file.exists() && file.isFile()) {
				//读取该文件，得到assets的列表
				mAssetInfoList = getAssetInfoList(mainConfigureStoragePath);
				Logs.i("info", "loadMainConfig file exist");
				//如果主配置文件为空或者主配置文件中不包含资源列表,则删除主配置文件，函数递归调用
				if (mAssetInfoList == null || mAssetInfoList.size() == 0) {
					file.delete();
					loadMainConfig();
				}
				// The version record comes from the stored file's own content, so it matches the
				// main.cnf on disk, including one copied in by updateMainConfigureFile.
				String newVersion = getMainConfigureVersion(Brasaria_FileUtils.read(mainConfigureStoragePath));
				//  向存储的目录中写.ver/main.cnf.ver ，内容为newVersion
				saveAssetVersion(ASSET_MAIN_CONF_NAME, newVersion);
			} else {//不存在，拷贝配置文件到本地的文件中
				Logs.i("info", "loadMainConfig copy main.cnf to app");
				// isFileInAssets matches by substring, so any asset name that contains "main.cnf"
				// satisfies this check.
				if (isFileInAssets(ASSET_MAIN_CONF_NAME)) {
					try {
						InputStream isMainConfig = mContext.getAssets().open(mAssetDir + "/" + ASSET_MAIN_CONF_NAME);
						byte[] mainConfigBundleData = Brasaria_FileUtils.read(isMainConfig);
						//如果main.cnf是有效数据，则读取出版本号，资源列表。然后更新到本地保存
						if (mainConfigBundleData != null && mainConfigBundleData.length > 0) {
							String newVersion = getMainConfigureVersion(mainConfigBundleData);
							saveAssetVersion(ASSET_MAIN_CONF_NAME, newVersion);
							mAssetInfoList = getAssetInfoList(mainConfigBundleData);
							Brasaria_FileUtils.write(mainConfigureStoragePath, mainConfigBundleData);
						}
					} catch (Exception e) {
	
					}
	
				} 
			}
			//检测cnf配置文件里面的资源是否都在本地保存的目录下存在	
			if (mAssetInfoList != null && mAssetInfoList.size() > 0) {
				for (AssetInfoModel assetInfo : mAssetInfoList) {
					// Entries without a name, hash or zip flag are skipped entirely; no version is
					// recorded for them.
					if (Brasaria_Statics.IsNull(assetInfo.name) || Brasaria_Statics.IsNull(assetInfo.hash) || Brasaria_Statics.IsNull(assetInfo.zip)) {
						continue;
					}
					// Canonical-path containment rejects names such as "../x" that would resolve
					// outside the storage directory.
					if (assetInfo.name != null && !isPathInside(mStoragePath, assetInfo.name)) {
						Logs.i("info", "loadMainConfig skip asset name =" + assetInfo.name);
						continue;
					}
					String assetPath;
					boolean isNeedCopy = false;
					//zip指示，这个资源包是否是zip包，1(zip 包)
					if (assetInfo.zip.equals("1")) {
						assetPath = getAssetPath(assetInfo.name.substring(0,
								assetInfo.name.lastIndexOf(".")));
					} else {
						assetPath = getAssetPath(assetInfo.name);
					}
					// getAssetPath returns an empty string when the target is absent or fails its
					// file/directory rule, which forces a copy.
					if(Brasaria_Statics.IsNull(assetPath)){
						isNeedCopy = true;
					}else{
						File assetFile=new File(assetPath);
						//本地没有保存该资源文件，拷贝该文件到应用程序中
						if(!assetFile.exists()){
							Logs.i("info", "loadMainConfig assetPath not exists");
							isNeedCopy = true;
						}
					}
					//本地需要的资源文件不存在，拷贝到本地的asset文件中
					if (isNeedCopy) {
						String assetName = mAssetDir + "/" + assetInfo.name;
						Logs.i("info","loadMainConfig assetName =" + assetName);
						// 解zip包，将zip的内容保存到本地
						// 拷贝无索引文件
						try {
							// Archives are extracted by safeUnzipFile into the
							// name-without-extension directory; other entries are copied byte for
							// byte to the same relative name in storage.
							if (assetInfo.zip.equals("1")) {
								//本地资源目录
								String dstPath = mStoragePath + "/"+ assetInfo.name.substring(0,assetInfo.name.lastIndexOf("."));
								//我们的资源文件
								InputStream isAssetInfo = mContext.getAssets().open(assetName);
								//拷贝
								safeUnzipFile(isAssetInfo, dstPath);
							} else {
								//打开原有的资源文件
								InputStream assetsConfigure = mContext.getAssets().open(
										assetName);
								byte[] ConfigBundleData = Brasaria_FileUtils
										.read(assetsConfigure);
								//如果返回的数据有效
								if (ConfigBundleData != null
										&& ConfigBundleData.length > 0) {
									//保存数据到本地
									String filePath = mStoragePath + "/"
											+ assetInfo.name;
									Brasaria_FileUtils.write(filePath,
											ConfigBundleData);
								}
							}
						} catch (Exception e) {
							// A copy failure is only logged; the entry's hash is still recorded
							// below.
							Logs.i("info", "loadMainConfig Copy e ="+e);
						}
					}
					//保存文件的md5到对应的保存目录中
					saveAssetVersion(assetInfo.name, assetInfo.hash);
				}
			}
		}
	}

	//更新配置信息
	public void updateMainConfigureFile(final String url) {
		// Downloads a main.cnf into the temp directory and installs it only if it lists assets and
		// its version differs from the recorded one; it then hands the list to updateAssetFiles.
		// The main.cnf version record itself is rewritten the next time loadMainConfig reads the
		// stored file.
		try {
			File file = new File(mTempStoragePath);
			//创建临时目录
			if (!file.exists()) {
				file.mkdirs();
			}
			//创建临时文件/main.cnf
			final String filePath = mTempStoragePath + "/"
					+ ASSET_MAIN_CONF_NAME;
			Logs.i("info", "updateMainConfigureFile path =" + filePath);

			File tempfile = new File(filePath);
			//存在文件，先删除
			if (tempfile.exists() && tempfile.isFile()) {
				Logs.i("info", "updateMainConfigureFile del tempfile");
				// A leftover temp file from an earlier run is removed so it cannot be read as this
				// download.
				tempfile.delete();
			}
			//下载资源文件，并启动线程
			Brasaria_Configure_Download_Net download =
					new Brasaria_Configure_Download_Net(Brasaria_Entry_Model.mActivity, filePath, url,  
	                new Brasaria_Configure_Download_Net.OnCompleteListener(){  
	                    public void onComplete_Success(int status) {  
	                    	//收到服务器端回应数据
	                        try {
	                        	//读取临时保存数据文件
	                    		byte[] tempFileData = Brasaria_FileUtils.read(filePath);
	                    		//返回的临时文件数据有效，read到数据
	                    		if(tempFileData!=null && tempFileData.length>0){
	                    			JSONObject localCernterConfig = new JSONObject(new String(tempFileData, CHARSET_UTF8));
	                    			//收到文件里的版本号
        		  	            	String tempVersion = localCernterConfig.optString("version");
        		  	            	//当前本地文件的版本号
        		  	            	String currentVersion = readAssetVersion(ASSET_MAIN_CONF_NAME);
        		  	            	//读取临时保存的配置文件，得到assetInfo模型 对象列表
        		  	            	List<AssetInfoModel> assetInfoList = getAssetInfoList(tempFileData);
									Logs.i("info", "updateMainConfigureFile tempVersion=" + tempVersion +", currentVersion ="+currentVersion);
        		  	            	// optString yields "" rather than null, so tempVersion.equals
        		  	            	// is always callable. With tempVersion "7" and a record of
        		  	            	// "6", the file is installed and the assets are updated; with
        		  	            	// a record of "7", completion is reported directly.
        		  	            	if(assetInfoList!=null && assetInfoList.size()>0 && !tempVersion.equals(currentVersion)){
										//获取到的主资源文件配置文件的版本号跟之前保存在本地目录的数据是否一致
        		  	            		//临时文件 复制到本地存储目录中
        		  	            		File srcFile = new File(filePath);
        		  	            		File dstFile = new File(mStoragePath+"/"+ASSET_MAIN_CONF_NAME);
        		  	            		// The new main.cnf is placed in storage before the asset
        		  	            		// downloads start, so storage already describes the assets
        		  	            		// being fetched.
        		  	            		Brasaria_FileUtils.copyFile(srcFile, dstFile);
        		  	            		updateAssetFiles(assetInfoList);
        		  	            	}else{
	    								//不需要下载
	    								if (mListener != null) {
	    									mListener.onGetConfigStatus(true);
	    								}
        		  	            	}
	                    		}else {
	    							//不需要下载
	    							Logs.i("info", "updateMainConfigureFile not update");
	    							if (mListener != null) {
	    								mListener.onGetConfigStatus(true);
	    							}
	                    		}
	                        } catch (Exception e) {
								//没有获取到数据，使用assets目录的本地资源
								if (mListener != null) {
									mListener.onGetConfigStatus(true);
								}
						  	}
	            			// The temp main.cnf is removed after every success callback, whatever
	            			// the outcome; after a failure it stays until the next call deletes
	            			// it.
	            			File tempfile = new File(filePath);
	    					if (tempfile.exists() && tempfile.isFile()) {
	    						tempfile.delete();
	    					}
	    					
	                    }  
	  
	                    public void onComplete_Fail(int status) {  
	                    	//断缺，出错
	  	            		Logs.i("info", "updateMainConfigureFile fail");
							if (mListener != null) {
								mListener.onGetConfigStatus(true);
							}
                    	} 
	                });

	        download.start();
		} catch (Exception e) {
			//没有获取到数据，使用assets目录的本地资源
			if (mListener != null) {
				mListener.onGetConfigStatus(true);
			}
		}
	}

	//更新资源文件，下载后校验md5，一致则保存
	private void updateAssetFiles(List<AssetInfoModel> assetInfoList) {
		// For each complete entry, schedules a download when the target is missing or its recorded
		// hash differs from the entry's hash. Each file is downloaded to the same relative name
		// under the temp directory and installed only if its MD5 equals the expected hash.
		Logs.i("info", "updateAssetFiles start");
		// Returns without any listener call when the base address, the storage path or the entry
		// list is missing.
		if (Brasaria_Statics.IsNull(mConfigureFileDownLoadUrl) || Brasaria_Statics.IsNull(mStoragePath) || assetInfoList == null 
				|| assetInfoList.size() == 0) {
			return;
		}
		final int len = assetInfoList.size();
		// The counter is the number of downloads still outstanding; onAssetDownloadEnd reports
		// completion when it reaches zero.
		mDownloadingCount = 0;
		for (int i = 0; i < len; i++) {
            final String name = assetInfoList.get(i).name;
    		final String ver = assetInfoList.get(i).hash;
            final String zip = assetInfoList.get(i).zip;
            final String url = assetInfoList.get(i).url;
            // The url field is required here, unlike in loadMainConfig, because it forms the
            // download address.
            if(Brasaria_Statics.IsNull(name) || Brasaria_Statics.IsNull(ver) || Brasaria_Statics.IsNull(zip) || Brasaria_Statics.IsNull(url)){
            	continue;
            }
            // The name is used under both the storage and the temp directory, so it must stay
            // inside both.
            if(!isPathInside(mStoragePath, name) || !isPathInside(mTempStoragePath, name)){
            	Logs.i("info", "updateAssetFiles skip asset name =" + name);
            	continue;
            }
            
            boolean isNeedUpdate = false;
            String assetPath = "";
            
            if (zip.equals("1")) {
				assetPath = getAssetPath(name.substring(0, name.lastIndexOf(".")));
			} else {
				assetPath = getAssetPath(name);
			}
            // 不存在，更新
            if(Brasaria_Statics.IsNull(assetPath)){
            	isNeedUpdate = true;
            }else{
	            File assetsFolder = new File(assetPath);
	            if(!assetsFolder.exists()){
	            	isNeedUpdate = true;
	            }else{
	            	// An expected hash of "abc" against a recorded "abd" triggers a download; a
	            	// match leaves the file as it is.
	            	String oldVer = readAssetVersion(name);
	            	if(!ver.equals(oldVer)){
	            		isNeedUpdate = true;
	            	}
	            }
            }

            Logs.i("info", "updateAssetFiles isNeedUpdate ="+isNeedUpdate);
            if (isNeedUpdate) {
            	//准备从服务器下载的文件 de 存储名
                final String filePath = mTempStoragePath + "/" +name;
                // The base plus the entry's url: base "base/" and url "a.png" give "base/a.png".
                final String downLoadUrl=mConfigureFileDownLoadUrl+url;
                File fileName = new File(filePath);
                //  如果是文件，先删除
                if(fileName.exists() && fileName.isFile()){
                	fileName.delete();
                }
                // The counter is raised before start, so a download that completes quickly cannot
                // bring it to zero early.
                mDownloadingCount++;

                Brasaria_Configure_Download_Net download =
    					new Brasaria_Configure_Download_Net(Brasaria_Entry_Model.mActivity, filePath, downLoadUrl,  
    	                new Brasaria_Configure_Download_Net.OnCompleteListener(){  
    	                    public void onComplete_Success(int status) {
    	                        String oldFileVer =  readAssetVersion(name);
                                File tempFile=new File(filePath);
    	                        // A missing temp file counts as a finished download, so the
    	                        // counter still goes down.
    	                        if(!tempFile.exists()) {
    								//不需要下载
    								onAssetDownloadEnd();
    	                        	return;
    	                        }
                                //计算下载文件的md5
    	                        String tempFileVer =  getFileMD5(tempFile);
        						Logs.i("info", "updateAssetFiles success oldFileVer ="+oldFileVer +", tempFileVer = "+tempFileVer +", ver ="+ver);
        						//下载文件校验通过，且本地无版本记录或记录不同
                                if((Brasaria_Statics.IsNull(oldFileVer) || !tempFileVer.equals(oldFileVer))
                                		&& tempFileVer.equals(ver)){
                                	if(zip.equals("1")){
                                		try {
    										String dstPath = mStoragePath + "/" + name.substring(0, name.lastIndexOf("."));
    										InputStream isAssetInfo = new FileInputStream(tempFile);
    										safeUnzipFile(isAssetInfo,dstPath);
    									} catch (Exception e) {
    										Logs.i("info", "updateAssetFiles safeUnzipFile e ="+e);
    									}
                                	}else{
                                		String dstFilePath = mStoragePath+"/"+name;
                                		File dstFile=new File(dstFilePath);
                                		Brasaria_FileUtils.copyFile(tempFile, dstFile);
                                	}
                                    // The hash is recorded only after installation, so the next
                                    // comparison sees the version now on disk.
                                    saveAssetVersion(name, ver); //保存文件的md5到对应的保存目录中           
                                    if(tempFile.exists()&& tempFile.isFile()){
                                    	tempFile.delete();
                                    }
                                }
                                // Each outcome in this callback, installed or rejected, reduces
                                // the counter exactly once.
                                onAssetDownloadEnd();
    	                    }  
    	  
    	                    public void onComplete_Fail(int status) {  
    	                    	Logs.i("info", "updateAssetFiles fail");
    	                    	onAssetDownloadEnd();
    	                    } 
    	                });  
    	        download.start();  
            }
        }
		//没有需要下载的资源文件
		if (mDownloadingCount == 0 && mListener != null) {
			// Reached with a zero count when no entry needed a download, so completion is reported
			// at once.
			mListener.onGetConfigStatus(true);
		}
	}

	//一个资源文件下载结束，全部结束后通知
	private void onAssetDownloadEnd() {
		// Called once per finished download; the listener fires when the last outstanding download
		// ends.
		mDownloadingCount--;
		if (mDownloadingCount == 0 && mListener != null) {
			mListener.onGetConfigStatus(true);
		}
	}

	//检查名称拼接后的路径是否仍在指定目录内
	private static boolean isPathInside(String baseDir, String name) {
		try {
			// Canonical paths resolve ".." and symbolic links. Requiring the base plus a separator
			// stops "/data/res" from accepting "/data/res2/x". Any IOException counts as outside.
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(baseDir, name).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Extracts into a timestamped temp subdirectory of outPath and, only if unzip reports success,
	 * moves the extracted tree into outPath with copyAsset. Existing files are therefore replaced
	 * only by a completely extracted archive. Returns whether both steps succeeded.
	 */
	private boolean safeUnzipFile(InputStream zipStream, String outPath) {
		if (zipStream == null || Brasaria_Statics.IsNull(outPath)) {
			return false;
		}
		String tmpOutPath=outPath+"/tmp_unzip_"+System.currentTimeMillis();
		boolean isSuccess = Brasaria_FileUtils.unzip(zipStream, tmpOutPath);
		if(isSuccess){
			isSuccess=copyAsset(tmpOutPath, outPath, true);
		}
		// File.delete removes only an empty directory; on success copyAsset has already deleted
		// the emptied directories itself.
		new File(tmpOutPath).delete();
		return isSuccess;
	}

	//移动文件从tmpOutPath到outPath
	private boolean copyAsset(String srcPath,String dstPath,boolean del) {
		// Works recursively: each child of a directory is mapped to dstPath/childName, and the
		// first failure stops the walk and returns false. With del set, files are moved by
		// renameTo and each source directory is deleted after its children; a missing source
		// returns false.
		if (Brasaria_Statics.IsNull(srcPath) || Brasaria_Statics.IsNull(dstPath)) {
			return false;
		}
		File srcFile = new File(srcPath);
		if(srcFile.exists()){
			if(srcFile.isDirectory()){
				File[] files=srcFile.listFiles();
				for(File file:files){
					boolean isSuccess = copyAsset(file.getAbsolutePath(),  dstPath+"/"+file.getName(),del);
					if (!isSuccess) {
						return false;
					}
				}
				if(del){
					srcFile.delete();
				}
				return true;
			}else{
				File dstFile = new File(dstPath);
				// renameTo does not reliably replace an existing file, so the old destination is
				// removed first.
				if (dstFile.exists()) {
					dstFile.delete();
				}
				File dstDir=dstFile.getParentFile();
				if(!dstDir.exists()){
					dstDir.mkdirs();
				}
				// A plain file sitting at the parent path is replaced by a directory so the file
				// can be written into it.
				if(dstDir.exists() && dstDir.isFile()){
					dstDir.delete();//原有的是个文件
					dstDir.mkdirs();
				}
				boolean res=false;
				if(del){
					res=srcFile.renameTo(dstFile);//移动
				}else{
					res=Brasaria_FileUtils.copyFile(srcFile, dstFile);
				}
				return res;
			}
		}
		return false;
	}
	
	//  读取配置数据中的版本号
	private static String getMainConfigureVersion(byte[] mainConfigBundleData) {
		// Returns "" for null, empty or unparsable data or a missing "version" key; the result is
		// never null.
		String str = "";
		try {
			if (mainConfigBundleData != null && mainConfigBundleData.length > 0) {
				str = new JSONObject(new String(mainConfigBundleData,CHARSET_UTF8)).optString("version");
			}
		} catch (Exception e) {
		}
		return  str;
	}

	/**
	 * Returns <storage>/name when it is a regular file, or when it exists and the name has no dot,
	 * which is how unpacked archive directories are recognised; otherwise it returns "". For
	 * example, an existing directory "img/pack" matches, but "v1.0/pack" does not.
	 */
	private String getAssetPath(String name) {
		String assetPath = "";
		if (Brasaria_Statics.IsNull(name) || Brasaria_Statics.IsNull(mStoragePath)) {
			return assetPath;
		}
		synchronized (this) {
			String path = mStoragePath + "/" + name;
			
			File file=new File(path);
			if (file.exists() && file.isFile()) {
				assetPath = path;
			} else if (file.exists() && !name.contains(".")) {
				assetPath = path;
			}
		}
		return assetPath;
	}
	
	//检查assets资源目录中是否有该文件
	private boolean isFileInAssets(String name) {
		// Returns early only when the name is empty and mContext is null together.
		if ((Brasaria_Statics.IsNull(name) && mContext == null)) {
			return false;
		}
		// The listing is cached statically on the first call and reused afterwards, even if
		// mAssetDir changes.
		if (mAssetsList == null) {
			try {
				mAssetsList = mContext.getAssets().list(mAssetDir);
			} catch (Exception e) {
			}
		}
		for (String assetName : mAssetsList) {
			// A substring match: "main.cnf.bak" would also satisfy a lookup for "main.cnf".
			if (assetName.contains(name)) {
				return true;
			}
		}
		return false;
	}

	//计算文件的md5
	private String getFileMD5(File file) {
		// Maps the whole file read-only and digests it with MD5. Each of the 16 digest bytes
		// becomes two lowercase hex characters, high nibble first.
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		StringBuffer stringbuffer = null;
		try (FileInputStream in = new FileInputStream(file);
				FileChannel ch = in.getChannel()) {
			MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY,
					0, file.length());

			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
			messagedigest.update(byteBuffer);

			byte[] bytes = messagedigest.digest();
			int n = bytes.length;

			stringbuffer = new StringBuffer(2 * n);

			char c0;
			char c1;
			for (int i = 0; i < n; i++) {
				byte bt = bytes[i];
				// Byte 0x3A gives c0 = hexDigits[3] = '3' and c1 = hexDigits[10] = 'a', i.e. "3a".
				c0 = hexDigits[(bt & 0xf0) >> 4];
				c1 = hexDigits[bt & 0xf];
				stringbuffer.append(c0);
				stringbuffer.append(c1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringbuffer.toString();
	}

	/**
	 * Writes the version text to <storage>/.ver/<name with '/' replaced by '_'>.ver; for example,
	 * "img/a.png" becomes ".ver/img_a.png.ver". Returns false when there is no storage path,
	 * otherwise the write result.
	 */
	private boolean saveAssetVersion(String name, String version) {
		if (Brasaria_Statics.IsNull(mStoragePath)) {
			return false;
		}
		//  版本文件保存目录
		String assetVersionDirPath = mStoragePath + "/" + ASSET_VERSION_NAME;
		//  文件名，替换字符
		String safeName = name.replaceAll("/", "_");
		//  存储目录
		File versionDir = new File(assetVersionDirPath);
		// A plain file at the .ver path is replaced by a directory so that version files can be
		// created inside it.
		if (versionDir.exists() && versionDir.isFile()) {
			versionDir.delete();
			versionDir.mkdirs();
		}
		if (!versionDir.exists()) {
			versionDir.mkdirs();
		}
		//  版本文件路径
		String assetVersionFilePath = assetVersionDirPath + "/"+ safeName+".ver";
		return  Brasaria_FileUtils.write(assetVersionFilePath,version.getBytes(CHARSET_UTF8));
	}

	/**
	 * Builds the same path as saveAssetVersion; returns null when there is no storage path or the
	 * version file is missing or empty.
	 */
	private String readAssetVersion(String name) {
		String version = null;
		if (!Brasaria_Statics.IsNull(mStoragePath)) {
			String safeName = name.replaceAll("/", "_");
			String assetVersionFilePath = mStoragePath +"/" + ASSET_VERSION_NAME + "/" +safeName+".ver";
			byte[] bytes = Brasaria_FileUtils.read(assetVersionFilePath);
			if (bytes != null && bytes.length != 0) {
				version = new String(bytes, CHARSET_UTF8);
			}
		}
		return version;
	}

	/**
	 * One element of the "assets" array; optString with a null fallback leaves any missing key as
	 * null. The code treats only zip equal to "1" as an archive.
	 */
	private class AssetInfoModel {
		/** 资源名称，即路径 */
		private String name;

		/** 文件MD5 */
		private String hash;

		/** 是否压缩文件，0为否，1为是 */
		private String zip;

		/**
		 * Path relative to the base address; updateAssetFiles appends it to
		 * mConfigureFileDownLoadUrl.
		 */
		private String url;
		
		public AssetInfoModel(JSONObject json) {
			name = json.optString("name", null);
			hash = json.optString("hash", null);
			zip = json.optString("zip", null);
			url = json.optString("url", null);
		}
	}
	
	/**
	 * The server's version descriptor; this class reads only version, url and idx.
	 */
	private class LowVerData{
		/** 最低版本号*/
		private String lowVersion;
		/**
		 * Appended to url to form the main.cnf download address.
		 */
		private String idx;
		/**  版本信息*/
		private String version;
		/**  下载路径*/
		private String url;
		/**  是否强制更新*/
		private String forceUpDate;
		
		public LowVerData(JSONObject json) {
			lowVersion = json.optString("lowVersion", null);
			idx = json.optString("idx", null);
			version = json.optString("version", null);
			url = json.optString("url", null);
			forceUpDate = json.optString("forceupdate", null);
		}
	}
	
	//  读取配置文件，得到资源列表
	private List<AssetInfoModel> getAssetInfoList(String path) {
		// Returns null when the path is not an existing regular file.
		List<AssetInfoModel> assetInfoList = null;
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			byte[] data = Brasaria_FileUtils.read(path);
			assetInfoList = getAssetInfoList(data);
		}
		return assetInfoList;
	}

	/**
	 * Parses the data as UTF-8 JSON and wraps each element of "assets". Empty data returns null.
	 * So do invalid JSON, a missing array and a non-object element, since optJSONArray or
	 * optJSONObject then yield null and the resulting exception is caught.
	 */
	private List<AssetInfoModel> getAssetInfoList(byte[] data) {
		if (data == null || data.length <= 0) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(new String(data, CHARSET_UTF8));
			JSONArray jsonAssetInfoList = json.optJSONArray(ASSET_ROOT_NODE_NAME);
			List<AssetInfoModel> list = new ArrayList<AssetInfoModel>();
			Logs.i("info", "getAssetInfoList data = "+ json.toString());
			for(int i = 0; i < jsonAssetInfoList.length(); i++) {
				list.add(new AssetInfoModel(jsonAssetInfoList.optJSONObject(i)));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
