/*
 * Loads remote images with Glide at full size and with no transformation. An image goes either
 * straight into an ImageView or, as a downloaded file, to a SubsamplingScaleImageView. A
 * downloaded image can also be copied into a folder under the public Pictures directory. Load
 * results reach the caller through LoadCallback via the two RequestListener classes, which only
 * report and return false, so Glide still does its own handling. Saving runs on RxJava's io
 * scheduler and reports through SaveCallback on the main thread.
 */
package com.teltavik.rtd.lngh.gestureimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.teltavik.rtd.lngh.R;
import com.teltavik.rtd.lngh.widget.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ImageLoader
{
    /**
     * The listeners below test it for null before each call, so callers may pass null.
     */
    public interface LoadCallback
    {
        void onSuccess();
        void onFailure();
    }

    public interface SaveCallback
    {
        void onSaved();
        void onSaveFailed();
    }

    public static void loadImage(String url, ImageView imageView, final LoadCallback callback)
    {
        // DATA keeps the fetched source bytes in the disk cache. SIZE_ORIGINAL with dontTransform
        // keeps the decoded image at full resolution, with no crop or fit.
        RequestOptions modelOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .placeholder(R.drawable.shape_all_glide_placeholder)
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            // should not transform picture
            .dontTransform();
        // This placeholder call comes after modelOptions, so it replaces the resource placeholder
        // with whatever the view shows now. The previous image stays visible while the new one
        // loads.
        RequestOptions options = new RequestOptions()
            .apply(modelOptions)
            .placeholder(imageView.getDrawable());

        RequestManager manager = Glide.with(imageView);
        manager.load(url)
            .apply(options)
            .listener(new GlideListener<Drawable>(callback))
            .into(imageView);
    }

    public static void saveToGallery(String url, View view, Context context, final SaveCallback callback)
    {
        Observable.create(new ObservableOnSubscribe<File>()
        {
            @Override
            public void subscribe(ObservableEmitter<File> e) throws Exception
            {
                // Blocks this io thread until Glide has the source file in its cache. A failed
                // download throws here, and Observable.create turns the exception into onError,
                // which calls onSaveFailed.
                File f = Glide.with(view).download(url).submit().get();
                // A fixed sub-folder of the public Pictures directory, created with its parents on
                // first use.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile(),"Xflg");
                if (!file.exists()) {
                    file.mkdirs();
                }
                long timeMillis = System.currentTimeMillis();
                // The current time in milliseconds keeps the names distinct; for example, 12345
                // gives xflgexport12345.jpg. The .jpg suffix is fixed, whatever format was
                // downloaded.
                file = new File(file,"xflgexport"+timeMillis+".jpg");
                NetworkUtils.copyFile(f,file);

                // 最后通知图库更新
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
                // Emits the Glide cache file rather than the gallery copy; only the completion
                // signal reaches the caller.
                e.onNext(f);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer()
        {
            @Override
            public void onSubscribe(Disposable d)
            {

            }

            public void handleFile(File file)
            {
            }

            @Override
            public void onError(Throwable e)
            {
                if (callback != null) {
                    callback.onSaveFailed();
                }
            }

            @Override
            public void onComplete()
            {
                if (callback != null) {
                    callback.onSaved();
                }
            }

            // The raw Observer type delivers Object, so the emitted value is cast back to File.
            @Override
            public void onNext(Object file)
            {
                handleFile((File) file);
            }
        });
    }

    /**
     * Downloads the original file rather than decoding it, because SubsamplingScaleImageView
     * decodes tiles itself from a file URI. preload (unlike submit) calls the listener on the main
     * thread, where the view and its progress animation must be touched.
     */
    public static void loadSubsampledImage(String url, SubsamplingScaleImageView imageView, final LoadCallback callback) {
        RequestOptions modelOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                // should not transform picture
                .dontTransform();
        RequestManager manager = Glide.with(imageView);
        // preload has no view target, so only the listener receives the File and passes it to the
        // view.
        manager.download(url)
                .apply(modelOptions)
                .listener(new SubsamplingListener(callback, imageView))
                .preload();
    }

    private static class SubsamplingListener implements RequestListener
    {
        private final LoadCallback callback;
        private final SubsamplingScaleImageView view;

        SubsamplingListener(@Nullable LoadCallback callback, SubsamplingScaleImageView view)
        {
            this.callback = callback;
            this.view = view;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource)
        {
            if (callback != null) {
                callback.onFailure();
            }
            return false;
        }

        /**
         * Reports success before setImage, so the caller's progress fade starts while the view is
         * still reading the file.
         */
        public boolean handleReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
            if (callback != null) {
                callback.onSuccess();
            }
            // A file URI lets SubsamplingScaleImageView decode tiles from disk as needed instead
            // of holding the whole bitmap in memory.
            view.setImage(ImageSource.uri(Uri.fromFile(resource)));
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            return handleReady((File) resource, model, target, dataSource, isFirstResource);
        }
    }

    /**
     * Used by loadImage. Returning false in both cases lets Glide go on to show the drawable, or
     * the error or placeholder, in the ImageView.
     */
    private static class GlideListener<T> implements RequestListener<T>
    {
        private final LoadCallback callback;

        GlideListener(@Nullable LoadCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource)
        {
            if (callback != null) {
                callback.onFailure();
            }
            return false;
        }

        @Override
        public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource)
        {
            if (callback != null) {
                callback.onSuccess();
            }
            return false;
        }
    }
}
