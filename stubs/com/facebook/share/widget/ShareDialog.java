/*
 * Stand-in for the Facebook SDK's ShareDialog. Content it cannot post (a link without URL, a photo
 * whose file is missing) is an error at once; otherwise the share screen is started for result
 * with request code 64207, its intent carrying what is posted and the post id it would get. The
 * host answers with RESULT_OK and that intent, or RESULT_CANCELED.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.util.ArrayList;

public class ShareDialog {
    private static final int REQUEST_CODE = 64207;
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Share failed, result " + resultCode));
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent("com.facebook.SHARE");
        String posted;
        if (content instanceof ShareLinkContent && ((ShareLinkContent) content).getContentUrl() != null) {
            ShareLinkContent link = (ShareLinkContent) content;
            posted = link.getContentUrl() + "|" + link.getQuote();
            intent.putExtra("link", link.getContentUrl().toString());
            intent.putExtra("quote", link.getQuote());
        } else if (content instanceof SharePhotoContent && !((SharePhotoContent) content).getPhotos().isEmpty()) {
            ArrayList<String> photos = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                Uri uri = photo.getImageUrl();
                if (uri == null || ("file".equals(uri.getScheme()) && !new File(uri.getPath()).isFile())) {
                    callback.onError(new FacebookException("Photo not found: " + uri));
                    return;
                }
                photos.add(uri.toString());
            }
            posted = photos.toString();
            intent.putStringArrayListExtra("photos", photos);
        } else {
            callback.onError(new FacebookException("Nothing to share"));
            return;
        }
        intent.putExtra("post_id", Integer.toHexString(posted.hashCode()));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
