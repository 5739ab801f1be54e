/*
 * Picks the avatar for a contact row by checking contact kinds in a fixed order. The first match
 * wins and gets a fixed drawable, except nemo and user contacts that have an avatar URL, which
 * start a download through Universal Image Loader sized to a 52dp square. Each downloading view is
 * recorded so cancelLoading can cancel all of them at once. The view's tag holds the URL, so a
 * result that arrives after the view shows another contact is dropped.
 */
package com.jalrovik.flo.activity.contacts.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalrovik.flo.R;
import com.jalrovik.flo.data.ContactInfo;

import java.util.HashSet;
import java.util.Set;

public class ContactAvatarHelper {
    private final ImageLoader imageLoader;

    /**
     * Views are added when a download starts and are only removed by cancelLoading, not when a
     * download finishes.
     */
    private final Set<ImageView> loadingViews = new HashSet<>();
    private final ImageSize imageSize;
    /**
     * Passed to mergeImage together with the nemo drawable when a nemo avatar is composed.
     */
    private final Rect padding;

    public ContactAvatarHelper(Context context) {
        imageLoader = ImageLoader.getInstance();

        Resources res = context.getResources();
        int paddingLeft = res.getDimensionPixelSize(R.dimen.dp8);
        int paddingTop = res.getDimensionPixelSize(R.dimen.dp10);
        int paddingRight = res.getDimensionPixelSize(R.dimen.dp43);
        int paddingBottom = res.getDimensionPixelSize(R.dimen.dp32);
        padding = new Rect(paddingLeft, paddingTop, paddingRight, paddingBottom);

        int avatarSize = res.getDimensionPixelSize(R.dimen.dp52);
        // Square decode target, so downloads are scaled to the avatar size and not kept at full
        // resolution.
        imageSize = new ImageSize(avatarSize, avatarSize);
    }

    public void cancelLoading() {
        for (ImageView view : loadingViews) {
            imageLoader.cancelDisplayTask(view);
        }

        loadingViews.clear();
    }

    /**
     * Order decides the icon. For example, a contact for which both isCloud and isUser hold gets
     * the cloud drawable, because the cloud check comes first.
     */
    public void loadAvatar(final ContactInfo contactInfo, final ImageView imageView) {
        // The tag lets a finished load check that the view still shows this contact
        imageView.setTag(contactInfo.avatarUrl);
        // The -1 value never reaches setImageResource. Every branch either assigns a drawable or
        // returns first.
        int res = -1;
        if (contactInfo.isCloud()) {
            res = R.drawable.ic_profile_cloud;
        } else if (contactInfo.isBruce()) {
            res = R.drawable.ic_add_bruce_no_shadow;
        } else if (contactInfo.isH323()) {
            res = R.drawable.ic_add_h323_no_shadow;
        } else if (contactInfo.isGroup()) {
            res = R.drawable.ic_add_group_no_shadow;
        } else if (contactInfo.isDefaultProfile()) {
            imageView.setImageResource(R.drawable.ic_profile_default);
            return;
        } else if (contactInfo.isPlainProfile()) {
            res = R.drawable.ic_profile_no_shadow;
        } else if (contactInfo.isNemo()) {
            String url = contactInfo.avatarUrl;

            if (!TextUtils.isEmpty(url)) {
                // Recorded before the request so cancelLoading can reach it even if the download
                // is still running.
                loadingViews.add(imageView);

                // Uses loadImage with a listener rather than binding the URL to the view, so this
                // listener decides whether the result is shown.
                imageLoader.loadImage(url, imageSize, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);

                        // The plain nemo drawable serves as a placeholder while the download runs.
                        // It stays if the download fails.
                        imageView.setImageResource(R.drawable.ic_add_nemo_no_shadow);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        Log.i("ContactAvatarHelper", imageUri + " profile load success");

                        // Skips the result when the view's tag now holds another contact's URL,
                        // for example after a list row was reused.
                        if (imageUri.equals(imageView.getTag())) {
                            Context context = imageView.getContext();
                            // The downloaded bitmap is combined with the nemo drawable and the
                            // padding rect into one new bitmap.
                            Bitmap customAvatar = com.jalrovik.flo.utils.ImageLoader.mergeImage(context, R.drawable.ic_add_nemo_no_shadow,
                                    padding, loadedImage);
                            imageView.setImageBitmap(customAvatar);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        // Failure is only logged. The placeholder set at the start stays visible.
                        Log.e("ContactAvatarHelper", "Profile[" + imageUri + "] load failed",
                                failReason.getCause());
                    }

                });
                return;
            } else {
                res = R.drawable.ic_add_nemo_no_shadow;
            }
        } else if (contactInfo.isUser()) {
            String url = contactInfo.avatarUrl;

            if (!TextUtils.isEmpty(url)) {
                loadingViews.add(imageView);

                imageLoader.loadImage(url, imageSize, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);

                        // The default profile drawable serves as a placeholder until the photo
                        // arrives.
                        imageView.setImageResource(R.drawable.ic_profile_default);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                        if (imageUri.equals(imageView.getTag())) {
                            Log.i("ContactAvatarHelper", imageUri + " profile load success");
                            imageView.setImageBitmap(loadedImage);
                            // FIT_XY stretches the photo to the view's bounds. It is set only
                            // after a successful load whose URL still matches the tag.
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);

                        Log.e("ContactAvatarHelper", "Profile[" + imageUri + "] load failed",
                                failReason.getCause());
                    }
                });
                return;
            } else {
                res = R.drawable.ic_profile_default;
            }
        } else {
            // Contacts of no known kind return without touching the view, so it keeps whatever
            // image it already had.
            return;
        }

        imageView.setImageResource(res);
    }
}
