/*
 * Uploads images and videos with UploadTask and reports each outcome as a numeric code through the
 * base-class listener. The images of a post go one at a time: prepareImages optionally compresses
 * the list, uploadNextImage starts the upload for imageItems at imageIndex, and each accepted
 * reply appends the returned MD5 to circleImages and advances the index until submitCircle reports
 * the list as JSON. Avatar, thumbnail, video and single-image uploads each store a fresh random
 * task id, and the callbacks dispatch on the upload type number 1 to 5, ignoring replies for types
 * 1, 3, 4 and 5 whose task id no longer matches. uploadThumbnail must run before uploadVideo,
 * because it clears both MD5 fields and the video result uses the thumbnail MD5 stored when the
 * video reply arrives.
 */
package com.teltavik.rtd.lngh.update;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.lidroid.xutils.util.LogUtils;
import com.lzy.imagepicker.bean.ImageItem;
import com.teltavik.net.UploadListener;
import com.teltavik.net.UploadTask;
import com.teltavik.rtd.lngh.provider.AppSession;
import com.teltavik.rtd.lngh.provider.ChangeAvatarProvider;
import com.teltavik.rtd.lngh.provider.MsgHandler;
import com.teltavik.rtd.lngh.provider.ProviderCallback;
import com.teltavik.rtd.lngh.provider.model.ResponseMsgBean;
import com.teltavik.rtd.lngh.provider.model.SendCircleImgDTO;
import com.teltavik.rtd.lngh.provider.model.SendCircleVideoDTO;
import com.teltavik.rtd.lngh.provider.model.UploadImgResponseDTO;
import com.teltavik.rtd.lngh.storage.AppConfig;
import com.teltavik.rtd.util.CommonUtils;
import com.teltavik.rtd.util.Crypto;
import com.teltavik.rtd.util.FileMd5Util;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageUploader extends UpdateTaskBase implements UploadListener, ProviderCallback
{

    /**
     * One shared instance is created when the class loads; its fields hold the state of uploads in
     * progress, so a new upload of the same kind replaces the stored task id.
     */
    private static final ImageUploader instance;

    /**
     * Copied into each SendCircleImgDTO.has_original; prepareImages sets "0" for original images
     * and "1" for compressed ones.
     */
    private String hasOriginal = "1";
    private ArrayList<SendCircleImgDTO> circleImages;
    private List<ImageItem> imageItems;
    /**
     * Position in imageItems of the next image to upload; it advances only after the server
     * accepts the current image.
     */
    private int imageIndex;

    private String thumbnailMd5;
    private String videoMd5;
    private String singleImageMd5;

    // 头像与动态图片共用的上传任务ID
    private String imageTaskId;
    private String thumbnailTaskId;
    private String videoTaskId;
    private String singleImageTaskId;

    private ImageUploader()
    {
    }

    static
    {
        instance = new ImageUploader();
    }

    public static ImageUploader getInstance()
    {
        return instance;
    }

    private void uploadNextImage()
    {
        // A null list and an exhausted list both go to submitCircle, so an empty selection still
        // reports 655633 with an empty JSON array.
        if (null == imageItems || imageIndex >= imageItems.size())
        {
            // 已遍历结束,提交动态
            submitCircle();
        }
        else
        {
            // 继续上传
            ImageItem item = imageItems.get(imageIndex);

            HashMap<String, String> extraHeaders = new HashMap<>();
            // The header value is the session token decoded from Base64 and re-encoded as hex; the
            // other upload methods build the same header.
            extraHeaders.put("Connect-Type",
                    Crypto.toHex(Base64.decode(AppSession.token, Base64.NO_WRAP)));
            // Width and height come from the ImageItem; after compression these are the scaled
            // sizes computed in compressImages.
            extraHeaders.put("Img-Width", String.valueOf(item.width));
            extraHeaders.put("Img-Height", String.valueOf(item.height));
            imageTaskId = CommonUtils.randomUuid();
            UploadTask task = new UploadTask(2, imageTaskId,
                    AppConfig.circleImageUploadUrl, item.path, extraHeaders);

            task.setListener(this);
            task.start();
        }
    }

    private void submitCircle()
    {
        // Hands the collected SendCircleImgDTO list to the listener as a JSON string.
        notifySuccess(655633,
                com.alibaba.fastjson.JSON.toJSONString(circleImages));
    }

    /**
     * Returns 1 without starting anything when the file does not exist, and 0 once an upload of
     * type 1 has started; the result arrives later through onResult.
     */
    public int uploadAvatar(String imgPath)
    {
        int code = 1;

        if (new File(imgPath).exists())
        {
            HashMap<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Connect-Type",
                    Crypto.toHex(Base64.decode(AppSession.token, Base64.NO_WRAP)));
            imageTaskId = CommonUtils.randomUuid();
            UploadTask task = new UploadTask(1, imageTaskId,
                    AppConfig.avatarUploadUrl, imgPath, extraHeaders);
            task.setListener(this);
            task.start();
            code = 0;
        }

        return code;
    }

    /**
     * Builds a new list and leaves the input list unchanged. Sizes are taken from each item rather
     * than read from the file, and the shorter side is capped at 1080 pixels with the aspect ratio
     * kept. For example, 4000x3000 has a height over 1080 and a ratio of 1.333, so it becomes
     * 1440x1080, while 1920x1080 keeps its size.
     */
    public List<ImageItem> compressImages(List<ImageItem> items, Context ctxt)
    {
        ArrayList<ImageItem> compressedItems = new ArrayList<>();

        for (ImageItem img : items)
        {
            int width = img.width;
            int height = img.height;

            try
            {
                if (width >= height)
                {
                    // 横屏压缩
                    if (height > 1080)
                    { // 高度不超过1080的不压缩
                        float ratio = width / (float)height;
                        height = 1080;
                        width = (int)(height * ratio);
                    }
                }
                else
                {
                    // 竖屏压缩
                    if (width > 1080)
                    { // 宽度不超过1080的不压缩
                        float ratio = height / (float)width;
                        width = 1080;
                        height = (int)(width * ratio);
                    }
                }
                // The longer side of the target size, for example 1440 for 1440x1080, is passed
                // into the chain below together with a compressed_img directory under the app's
                // files directory.
                int maxSize = width > height ? width : height;
                File compressedFile = new a.a.a.a_2(ctxt).a(maxSize).a("JPEG").b(ctxt
                        .getFilesDir()
                        + File.separator + "compressed_img" + File.separator)
                        .a(new File(img.path)).a();

                LogUtils.w("file size:" + compressedFile.length());

                // The new item keeps only the computed size and the new path; its other fields
                // stay at their defaults.
                ImageItem compressedItem = new ImageItem();
                compressedItem.width = width;
                compressedItem.height = height;
                compressedItem.path = compressedFile.getAbsolutePath();
                compressedItems.add(compressedItem);
            }
            catch (IOException e)
            {
                // An IOException only logs, so that image is left out of the result, whereas any
                // other exception keeps the original item.
                LogUtils.e(CommonUtils.stackTraceToString(e));
            }
            catch (Exception ex)
            {
                LogUtils.e(CommonUtils.stackTraceToString(ex));
                // 压缩失败,使用原始图片
                compressedItems.add(img);
            }
        }

        return compressedItems;
    }

    public void prepareImages(List<ImageItem> items, final Context ctxt, final boolean origin)
    {
        // With origin true the list is used as it is, and uploading starts at once on the caller's
        // thread.
        if (origin)
        {
            // 原图，不压缩
            imageItems = items;
            imageIndex = 0;
            circleImages = new ArrayList<>();
            hasOriginal = "0";
            uploadNextImage();
        }
        else
        {
            // 压缩数据
            io.reactivex.Observable.just(items).flatMap(new Function<List<ImageItem>, ObservableSource<?>>()
                    {
                @Override
                public ObservableSource<?> apply(List<ImageItem> items) throws Exception
                {
                    imageItems = compressImages(items, ctxt);
                    return io.reactivex.Observable.just(imageItems);
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Observer<Object>()
                    {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d)
                        {
                        }

                @Override
                public void onNext(Object result)
                {
                }

                // After an error, onComplete is not called, so no upload starts and the listener
                // receives no result.
                @Override
                public void onError(Throwable e)
                {
                }

                @Override
                public void onComplete()
                {
                    // 初始化参数，开始上传
                    imageIndex = 0;
                    circleImages = new ArrayList<>();
                    // origin is always false on this branch, so hasOriginal becomes "1".
                    hasOriginal = origin ? "0" : "1";
                    uploadNextImage();
                }
            });
        }
    }

    /**
     * Decodes only the image bounds, without allocating the bitmap.
     */
    private static int[] readImageSize(String filePath)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /** 解析上传操作结果 */
    private static String decryptUploadResponse(String response)
    {
        ResponseMsgBean b = MsgHandler.parseResponse(response);
        // Returns null unless the parsed envelope's code is "0" and decryption yields a non-empty
        // string; callers treat null as a failed upload.
        if (b == null || !TextUtils.equals(b.code, "0"))
        {
            return null;
        }

        String decryptedMsg = MsgHandler.decryptWithToken(b);
        if (decryptedMsg == null || decryptedMsg.length() == 0)
        {
            return null;
        }

        return decryptedMsg;
    }

    /**
     * Clears both MD5 fields, which is why it must run before uploadVideo in a video post. It
     * returns 1 when the file is missing and 0 once a type 3 upload starts.
     */
    public int uploadThumbnail(String imgPath)
    {
        // 清空视频相关字段
        thumbnailMd5 = "";
        videoMd5 = "";

        int code = 0;

        if (!new File(imgPath).exists())
        {
            code = 1;
        }
        else
        {
            HashMap<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Connect-Type",
                    Crypto.toHex(Base64.decode(AppSession.token, Base64.NO_WRAP)));
            // 记录图片宽高
            int[] resolution = readImageSize(imgPath);
            try
            {
                if (resolution.length >= 2)
                {
                    extraHeaders.put("Img-Width", String.valueOf(resolution[0]));
                    extraHeaders.put("Img-Height", String.valueOf(resolution[1]));
                }
            }
            catch (Exception ex)
            {
            }

            thumbnailTaskId = CommonUtils.randomUuid();
            UploadTask task = new UploadTask(3, thumbnailTaskId,
                    AppConfig.thumbnailUploadUrl, imgPath, extraHeaders);
            task.setListener(this);
            task.start();
        }

        return code;
    }

    /**
     * Returns 1 for a missing file and 0 once a type 5 upload starts; the stored MD5 is set only
     * when the reply succeeds.
     */
    public int uploadSingleImage(String imgPath)
    {
        // 清空上次上传的图片MD5
        singleImageMd5 = "";

        int code;

        if (!new File(imgPath).exists())
        {
            code = 1;
        }
        else
        {
            code = 0;

            HashMap<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Connect-Type",
                    Crypto.toHex(Base64.decode(AppSession.token, Base64.NO_WRAP)));
            singleImageTaskId = CommonUtils.randomUuid();
            UploadTask task = new UploadTask(5, singleImageTaskId,
                    AppConfig.imageUploadUrl, imgPath, extraHeaders);
            task.setListener(this);
            task.start();
        }

        return code;
    }

    public int uploadVideo(String videoPath)
    {
        int code;

        if (!new File(videoPath).exists())
        {
            code = 1;
        }
        else
        {
            code = 0;

            HashMap<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Connect-Type",
                    Crypto.toHex(Base64.decode(AppSession.token, Base64.NO_WRAP)));
            try
            {
                // The file's MD5 goes in the Pic-Sign header and is kept for the post object. If
                // hashing fails, the upload still starts without that header and videoMd5 keeps
                // its earlier value, which is empty after uploadThumbnail.
                videoMd5 = FileMd5Util.digestFileHex(videoPath);
                extraHeaders.put("Pic-Sign", videoMd5);
            }
            catch (Exception ex)
            {
                LogUtils.e(CommonUtils.stackTraceToString(ex));
            }

            videoTaskId = CommonUtils.randomUuid();
            UploadTask task = new UploadTask(4, videoTaskId,
                    AppConfig.videoUploadUrl, videoPath, extraHeaders);
            task.setListener(this);
            task.start();
        }

        return code;
    }

    @Override
    public void onSuccess(int type, Object data)
    {
        // Provider callbacks, such as the ChangeAvatarProvider started after an avatar upload:
        // 397313 reports 917779 and 397314 reports 917778, and other types are ignored.
        switch (type)
        {
            case 397313:
                notifySuccess(917779, null);
                break;
            case 397314:
                notifyFailure(917778, null);
                break;
        }
    }

    @Override
    public void onResult(int type, String taskId)
    {
        // Failure callback of an upload task. For types 1, 3, 4 and 5, a failure from a task id
        // that is no longer current is ignored. Type 2 fails the post with 655634 whatever its
        // task id, and the image sequence stops there because uploadNextImage is not called again.
        if (type == 1)
        {
            // 头像上传失败
            if (TextUtils.equals(imageTaskId, taskId))
            {
                notifyFailure(917777, null);
            }
        }
        else if (type == 2)
        {
            // 动态图片上传出错
            notifyFailure(655634, null);
        }
        else if (type == 3)
        {
            // 缩略图
            if (TextUtils.equals(thumbnailTaskId, taskId))
            {
                notifyFailure(659730, null);
            }
        }
        else if (type == 4)
        {
            // 视频
            if (TextUtils.equals(videoTaskId, taskId))
            {
                notifyFailure(659732, null);
            }
        }
        else if (type == 5)
        {
            // 普通图片
            if (TextUtils.equals(singleImageTaskId, taskId))
            {
                notifyFailure(659734, null);
            }
        }
    }

    @Override
    public void onResult(int type, String taskId, String data)
    {
        // Success callback with the server reply; each branch decrypts it through
        // decryptUploadResponse, parses an UploadImgResponseDTO and treats any result other than
        // "0" as a failure.
        if (type == 1)
        {
            // 头像上传完成
            if (TextUtils.equals(imageTaskId, taskId))
            {
                String decryptedMsg = decryptUploadResponse(data);
                if (decryptedMsg == null)
                {
                    // 返回值无法解析
                    notifyFailure(917777, null);
                }
                else
                {
                    // 返回值解析成功
                    UploadImgResponseDTO t = com.alibaba.fastjson.JSON.parseObject(decryptedMsg,
                            UploadImgResponseDTO.class);
                    // 判断返回值
                    if (t == null || !TextUtils.equals("0", t.result))
                    {
                        // 头像上传出错
                        notifyFailure(917777, null);
                    }
                    else
                    {
                        // 上传成功,修改头像
                        ChangeAvatarProvider p = new ChangeAvatarProvider();
                        p.setListener(this);
                        // The avatar is changed only after the upload returns its MD5; the final
                        // success or failure then comes through onSuccess.
                        p.changeAvatar(t.pic_md5);
                    }
                }

            }
        }
        else if (type == 2)
        {
            // 动态图片上传完成
            String decryptedMsg = decryptUploadResponse(data);
            if (decryptedMsg == null)
            {
                // 返回值无法解析
                notifyFailure(655634, null);
            }
            else
            {
                UploadImgResponseDTO t = com.alibaba.fastjson.JSON.parseObject(decryptedMsg,
                        UploadImgResponseDTO.class);
                if (t == null || !TextUtils.equals("0", t.result))
                {
                    // 上传出错
                    notifyFailure(655634, null);
                }
                else
                {
                    // 记录图片MD5,继续上传下一张
                    SendCircleImgDTO circleImage = new SendCircleImgDTO();
                    circleImage.has_original = hasOriginal;
                    circleImage.img_md5 = t.pic_md5;
                    // Appending before incrementing keeps circleImages in the same order as
                    // imageItems, and starting the next upload from this callback sends images
                    // strictly one after another.
                    circleImages.add(circleImage);
                    imageIndex++;
                    uploadNextImage();
                }
            }
        }
        else if (type == 3)
        {
            // 缩略图
            String decryptedMsg = decryptUploadResponse(data);
            if (decryptedMsg == null)
            {
                // 返回值无法解析
                notifyFailure(659730, null);
            }
            else
            {
                // 返回值解析成功
                UploadImgResponseDTO t = com.alibaba.fastjson.JSON.parseObject(decryptedMsg,
                        UploadImgResponseDTO.class);
                if (t == null || !TextUtils.equals("0", t.result))
                {
                    // 缩略图上传失败
                    notifyFailure(659730, null);
                }
                else
                {
                    // 保存缩略图MD5
                    thumbnailMd5 = t.pic_md5;
                    // The thumbnail MD5 stays in its field for the video post built in the type 4
                    // branch.
                    notifySuccess(659729, null);
                }
            }
        }
        else if (type == 4)
        {
            // 视频上传完成
            String decryptedMsg = decryptUploadResponse(data);
            if (decryptedMsg == null)
            {
                // 返回值无法解析
                notifyFailure(659732, null);
            }
            else
            {
                // 判断操作结果
                UploadImgResponseDTO t = com.alibaba.fastjson.JSON.parseObject(decryptedMsg,
                        UploadImgResponseDTO.class);
                // 视频中只判断上传结果,不校验文件MD5
                if (t == null || !TextUtils.equals("0", t.result))
                {
                    // 上传失败
                    notifyFailure(659732, t == null ? null : t.msg);
                }
                else
                {
                    // 上传成功,生成动态提交对象
                    SendCircleVideoDTO circleVideo = new SendCircleVideoDTO();
                    // Combines the MD5 stored by the thumbnail upload with the one computed before
                    // the video upload; either may be empty if its step failed after
                    // uploadThumbnail cleared it.
                    circleVideo.thumbnail = thumbnailMd5;
                    circleVideo.video_md5 = videoMd5;
                    notifySuccess(659731,
                            com.alibaba.fastjson.JSON.toJSONString(circleVideo));
                }
            }
        }
        else if (type == 5)
        {
            String decryptedMsg = decryptUploadResponse(data);
            if (decryptedMsg == null)
            {
                // 返回值无法解析
                notifyFailure(659734, null);
            }
            else
            {
                // 获取图片上传结果
                UploadImgResponseDTO t = com.alibaba.fastjson.JSON.parseObject(decryptedMsg,
                        UploadImgResponseDTO.class);
                if (t == null || !TextUtils.equals("0", t.result))
                {
                    // Unlike most failure paths, this one passes the server's msg when a reply was
                    // parsed.
                    notifyFailure(659734, t == null ? null : t.msg);
                }
                else
                {
                    singleImageMd5 = t.pic_md5;
                    // The MD5 is both stored and passed as the result data.
                    notifySuccess(659733, singleImageMd5);
                }
            }
        }
    }

    @Override
    public void onError(int type, Object msg)
    {
    }

}
