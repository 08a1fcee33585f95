/*
 * Static helpers for a status-saving screen: they list recent WhatsApp status media or the app's
 * own saved folder, copy and delete files there, share files, convert dp and px, read ripple
 * backgrounds and show a rare interstitial ad. The two list methods write the shared fileDirectory
 * field, and every listing and file operation finds the saved folder through getSavedDir, which
 * creates it on demand. All three share methods go through one static flag that ignores repeat
 * taps for a second. showToast keeps a single Toast so that a new message replaces the old one.
 */
package app.forest.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import app.forest.model.AppForestModelSaved;
import app.forest.model.AppForestModelStatus;
import app.forest.storysaver.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileFilter;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

public final class AppForestUtility {
    /**
     * Type tags stored in each model so that views can tell images from videos.
     */
    public static final int FILE_TYPE_IMAGE = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    /**
     * Source selectors for the list methods; any value other than STATUS_WHATSAPP lists the saved
     * folder.
     */
    public static final int STATUS_WHATSAPP = 5;
    public static final int STATUS_SAVED = 6;
    public static final String subject = "WhatsApp Status Saver";
    /**
     * Counts calls to loadInterstialAds and goes back to 0 on every fifth call.
     */
    public static int interstialAdsCounter = 0;

    /**
     * The last toast shown, kept so that showToast can cancel it before showing the next one.
     */
    private static Toast toast;
    /**
     * Shared by all three share methods; while true, further share calls do nothing until a reset
     * runnable clears it.
     */
    private static boolean isShareClicked = false;
    /**
     * Last folder chosen by getListFile or getListFileSaved; each call overwrites it.
     */
    static File fileDirectory;

    /**
     * Any failure to start the launch intent, including WhatsApp not being installed, is caught
     * and shown as a toast.
     */
    public static void openWhatsApp(Context ctx){
        try {
            ctx.startActivity(ctx.getPackageManager().getLaunchIntentForPackage("com.whatsapp"));
        }catch (Exception e){
            e.printStackTrace();
            showToast(ctx,"Install WhatsApp first");
        }
    }


    /**
     * Sends one status file straight to WhatsApp, picking the video or image MIME type from the
     * file name. A second call within one second of the first is silently ignored.
     */
    public static void shareFileOnWhatsApp(Context ctx, AppForestModelStatus currentModelStatus){
        if(!isShareClicked) {
            isShareClicked=true;
            // The Handler binds to the calling thread's looper, so this must run on a thread that
            // has one, usually the main thread.
            new Handler().postDelayed(new ShareResetRunnable(),1000);

            Uri imageUri = Uri.fromFile(new File(currentModelStatus.filePath));
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Setting the package skips the chooser; when WhatsApp cannot take the intent, the
            // catch below shows a toast.
            shareIntent.setPackage("com.whatsapp");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            if(isVideoFile(currentModelStatus.filePath)){
                shareIntent.setType("video/*");
            }else{
                shareIntent.setType("image/*");
            }
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                ctx.startActivity(shareIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                showToast(ctx, "Install WhatsApp first");
            }
        }
    }

    /**
     * Same flow as the status overload, but for a saved-folder model.
     */
    public static void shareFileOnWhatsApp(Context ctx, AppForestModelSaved currentModelStatus){
        if(!isShareClicked) {
            isShareClicked=true;
            new Handler().postDelayed(new ShareResetRunnable(),1000);

            Uri imageUri = Uri.fromFile(new File(currentModelStatus.filePath));
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.whatsapp");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            if(isVideoFile(currentModelStatus.filePath)){
                shareIntent.setType("video/*");
            }else{
                shareIntent.setType("image/*");
            }
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                ctx.startActivity(shareIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                showToast(ctx, "Install WhatsApp first");
            }
        }
    }

    /**
     * Copies the file into the saved folder under its own name; any exception from the copy is
     * logged and reported as false.
     */
    public static boolean copyFileInSavedDir(String file){
        try {
            FileUtils.copyFileToDirectory(new File(file),AppForestUtility.getSavedDir());
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Deletes the given path wherever it is; a path that is already absent counts as success.
     */
    public static boolean deleteFileInSavedDir(String file){
        try {
            File source = new File(file);
            if(source.exists()) {
                return source.delete();
            }else{
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks the saved folder for a file by name only, logging the full path it checks.
     */
    public static boolean isFileExistInSavedDir(String fileName){
        try{
            File file=new File(AppForestUtility.getSavedDir()+File.separator+fileName);
            Log.d("myFile",file.getAbsolutePath());
            return file.exists();
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Removes the saved folder and everything in it; the next getSavedDir call creates it again,
     * empty.
     */
    public static boolean deleteSavedDir(){
        try {
            FileUtils.deleteDirectory(AppForestUtility.getSavedDir());
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the folder external storage/Pictures/Status Saver and creates it, with any missing
     * parents, when it does not exist. It returns null only when that creation fails.
     */
    @Nullable
    public static File getSavedDir() throws NullPointerException{
           File file=new File(Environment.getExternalStorageDirectory()
                    + File.separator
                    + Environment.DIRECTORY_PICTURES
                    + File.separator
                    + "Status Saver"
                    + File.separator);
           if (!file.exists() && !file.isDirectory()) {
               if (!file.mkdirs()) {
                   file=null;
               }
           }
        return file;
    }

    /**
     * No existence check is made here; the list methods check the folder before listing it.
     */
    public static File getWhatsappStatusDir(){
        return new File(Environment.getExternalStorageDirectory()
                + File.separator
                + "WhatsApp"
                + File.separator
                + "Media"
                + File.separator
                + ".Statuses");
    }

    /**
     * Fills the given list in place. It is cleared first, so it stays empty when the folder is
     * missing or cannot be made. Any statusType other than STATUS_WHATSAPP lists the saved folder.
     * Results are newest first and include only recognised images and videos.
     */
    public static void getListFile(int statusType, final ArrayList<AppForestModelStatus> files){
        files.clear();
        if(statusType==STATUS_WHATSAPP){
            try{
                fileDirectory=getWhatsappStatusDir();
            }catch (Exception e){
                e.printStackTrace();
                return;
            }
        }else {
            fileDirectory=getSavedDir();
        }

        if(fileDirectory!=null && fileDirectory.exists() && fileDirectory.isDirectory()) {
            final ArrayList<File> filesFromDisk = new ArrayList<>();
            if(statusType==STATUS_WHATSAPP) {
                final long currentMillis=System.currentTimeMillis();
                // only statuses modified within the last 24 hours
                File[] whatsappFiles = fileDirectory.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        // 24*3600*1000 is 86,400,000 ms, which fits in an int. A file modified 25
                        // hours ago gives 90,000,000 and is left out.
                        return (currentMillis - file.lastModified()) <= (24*3600*1000);
                    }
                });
                ArrayList<File> allWhatsappFilesAsList=new ArrayList<>(Arrays.asList(whatsappFiles));

                // drop statuses that are already in the saved directory
                File savedDir=getSavedDir();
                File[] savedFiles=savedDir==null ? null : savedDir.listFiles();
                if(savedFiles==null){
                    // a saved folder that cannot be made or listed hides no status
                    savedFiles=new File[0];
                }
                ArrayList<File> commonFiles=new ArrayList<>();
                for (File whatsappFile:allWhatsappFilesAsList){
                    for (File savedFile:savedFiles){
                        // Files are matched by name alone, so a saved copy hides the status even
                        // if their contents differ.
                        if(whatsappFile.getName().equals(savedFile.getName())){
                            commonFiles.add(whatsappFile);
                        }
                    }
                }
                // removeAll compares File objects, so a duplicate entry in commonFiles does no
                // harm.
                allWhatsappFilesAsList.removeAll(commonFiles);
                filesFromDisk.addAll(allWhatsappFilesAsList);
            }else {
                filesFromDisk.addAll(Arrays.asList(fileDirectory.listFiles()));
            }

            // Newest first: the most recently modified file comes first in the list.
            Collections.sort(filesFromDisk,LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            // The image check runs first; a name that maps to neither an image nor a video type is
            // dropped.
            for (File file:filesFromDisk){
                if(AppForestUtility.isImageFile(file.getAbsolutePath())) {
                    files.add(new AppForestModelStatus(AppForestUtility.FILE_TYPE_IMAGE, file.getAbsolutePath(), file.getName()));
                }else if((AppForestUtility.isVideoFile(file.getAbsolutePath()))){
                    files.add(new AppForestModelStatus(AppForestUtility.FILE_TYPE_VIDEO, file.getAbsolutePath(), file.getName()));
                }
            }
        }
    }

    /**
     * Mirrors getListFile step by step, with the same clearing, 24-hour filter, removal of
     * already-saved names and newest-first order, but fills the list with AppForestModelSaved
     * entries.
     */
    public static void getListFileSaved(int statusType, final ArrayList<AppForestModelSaved> files){
        files.clear();
        if(statusType==STATUS_WHATSAPP){
            try{
                fileDirectory=getWhatsappStatusDir();
            }catch (Exception e){
                e.printStackTrace();
                return;
            }
        }else {
            fileDirectory=getSavedDir();
        }

        if(fileDirectory!=null && fileDirectory.exists() && fileDirectory.isDirectory()) {
            final ArrayList<File> filesFromDisk = new ArrayList<>();
            if(statusType==STATUS_WHATSAPP) {
                final long currentMillis=System.currentTimeMillis();
                // only statuses modified within the last 24 hours
                File[] whatsappFiles = fileDirectory.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        // The same 86,400,000 ms window as in getListFile.
                        return (currentMillis - file.lastModified()) <= (24*3600*1000);
                    }
                });
                ArrayList<File> allWhatsappFilesAsList=new ArrayList<>(Arrays.asList(whatsappFiles));

                // drop statuses that are already in the saved directory
                File savedDir=getSavedDir();
                File[] savedFiles=savedDir==null ? null : savedDir.listFiles();
                if(savedFiles==null){
                    // a saved folder that cannot be made or listed hides no status
                    savedFiles=new File[0];
                }
                ArrayList<File> commonFiles=new ArrayList<>();
                for (File whatsappFile:allWhatsappFilesAsList){
                    for (File savedFile:savedFiles){
                        if(whatsappFile.getName().equals(savedFile.getName())){
                            commonFiles.add(whatsappFile);
                        }
                    }
                }
                allWhatsappFilesAsList.removeAll(commonFiles);
                filesFromDisk.addAll(allWhatsappFilesAsList);
            }else {
                filesFromDisk.addAll(Arrays.asList(fileDirectory.listFiles()));
            }

            Collections.sort(filesFromDisk,LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            for (File file:filesFromDisk){
                if(AppForestUtility.isImageFile(file.getAbsolutePath())) {
                    files.add(new AppForestModelSaved(AppForestUtility.FILE_TYPE_IMAGE, file.getAbsolutePath(), file.getName()));
                }else if((AppForestUtility.isVideoFile(file.getAbsolutePath()))){
                    files.add(new AppForestModelSaved(AppForestUtility.FILE_TYPE_VIDEO, file.getAbsolutePath(), file.getName()));
                }
            }
        }
    }


    /**
     * The type is guessed from the file name's extension only, never from the contents:
     * "photo.jpg" gives "image/jpeg" and so true, while a name with no known extension gives null
     * and so false.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * Opens the system chooser with the file as a stream plus a subject and a title. It uses the
     * same one-second guard as the WhatsApp share methods, so a tap on either kind of share blocks
     * the other.
     */
    public static void shareVideoAndImage(Context ctx,String path){
        if(!isShareClicked) {
            isShareClicked=true;
            new Handler().postDelayed(new ChooserResetRunnable(),1000);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if(isVideoFile(path)){
                shareIntent.setType("video/*");
            }else{
                shareIntent.setType("image/*");
            }
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, AppForestUtility.subject);
            shareIntent.putExtra(Intent.EXTRA_TITLE, "Status Saver App ");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                ctx.startActivity(Intent.createChooser(shareIntent, "Choose one..."));
            } catch (Exception e) {
                // Any failure to start the chooser is reduced to this toast.
                showToast(ctx, "Not any app to handle this action");
            }
        }
    }


    /**
     * densityDpi/160 is the scale factor. At 480 dpi that is 3, so 16 dp gives 48 px; at 420 dpi,
     * 10 dp gives 26.25, truncated to 26.
     */
    public static int convertDpToPixel(int dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int)(dp * (metrics.densityDpi/160f));
    }
    public static int convertPixelsToDp(int px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The reverse conversion also truncates: 100 px at 480 dpi gives 33.33, which becomes 33.
        return (int)(px / (metrics.densityDpi/160f));
    }

    /**
     * On API 21 and higher this returns the borderless ripple from the theme, and the bounded one
     * below that. It returns 0 when the theme does not define the attribute.
     */
    public static int getClickableBGBorderLessIfGreaterThen21(Context ctx){
        int attrs[];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            attrs = new int[]{R.attr.selectableItemBackgroundBorderless};
        }
        else{
            attrs = new int[]{R.attr.selectableItemBackground};
        }
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs);
        int backgroundResource = typedArray.getResourceId(0, 0);
        // Recycling returns the TypedArray to the system pool; the id has already been read, so it
        // stays valid.
        typedArray.recycle();
        return backgroundResource;
    }
    public static int getClickableBG(Context ctx){
        int[] attrs=new int[]{R.attr.selectableItemBackground};
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs);
        int backgroundResource = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return backgroundResource;
    }
    public static void showToast(Context context, String message) {
        // Cancelling first makes a quick run of messages replace each other instead of queueing
        // up.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shows the ad as soon as it has loaded, by reading the shared static field. That is whichever
     * ad the latest loadInterstialAds call created.
     */
    static class InterstitialAdListener extends AdListener{
        @Override
        public void onAdLoaded() {
            mInterstitialAd.show();
        }
    }

    /**
     * Posted one second after a WhatsApp share to accept share taps again.
     */
    static class ShareResetRunnable implements Runnable{
        @Override
        public void run() {
            isShareClicked = false;
        }
    }
    /**
     * Posted one second after a chooser share; it clears the same flag.
     */
    static class ChooserResetRunnable implements Runnable{
        @Override
        public void run() {
            isShareClicked = false;
        }
    }

    /**
     * Replaced by every fifth call to loadInterstialAds, so at most the latest ad is kept.
     */
    static InterstitialAd mInterstitialAd=null;
    /**
     * Only every fifth call builds and requests a new ad: calls 1 to 4 just raise the counter, and
     * call 5 resets it to 0 and loads an ad.
     */
    public static void loadInterstialAds(Context ctx){
        interstialAdsCounter++;
       if (interstialAdsCounter==5){
           interstialAdsCounter=0;
           mInterstitialAd=new InterstitialAd(ctx);
           mInterstitialAd.setAdUnitId(ctx.getString(R.string.forest_interstitial));
           mInterstitialAd.loadAd(new AdRequest.Builder().build());
           mInterstitialAd.setAdListener(new InterstitialAdListener());
       }
    }
}
