/*
 * Static helpers that pick and cache the SDK's cache and files root directories, form-encode
 * strings, hash strings to MD5 hex and read text files into one string. Each directory getter
 * fills its static field on the first call with a non-null Context. Every later call returns that
 * cached path, so the first successful call fixes the location for the process.
 */
package uk.co.ixnenex.sdk;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class cEigoLogger {

    public static String CacheRootDir = null;
    public static String FilesRootDir = null;
    public static String ApplicationVersion = null;
    public static String AndroidID = null;


    public static String URLEncode(String S){
        String res = null;
        try {
            // UTF-8 form encoding turns spaces into '+' and reserved characters into percent
            // escapes, so "a b&c" becomes "a+b%26c". If the charset were unsupported, the input
            // comes back unchanged.
            res = URLEncoder.encode(S, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            res = S;
        }
        return res;
    }

    public static String GetCacheRootDir(Context ctx)
    {
        // Before a path is cached, a null Context makes this return null; once a path is cached,
        // the Context is ignored.
        if (CacheRootDir == null && ctx != null)
        {

            ctx = ctx.getApplicationContext();
            // Mounted external storage gives <external root>/Android/data/<package>/cache, created
            // if missing. When mkdirs fails, the internal cache dir replaces it, so the field does
            // not keep a path that could not be created.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                CacheRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + ctx.getPackageName() + "/cache";

                File cacheDir = new File(CacheRootDir);
                if (!cacheDir.isDirectory()) {
                    if (!cacheDir.mkdirs()) {
                        Log.e("Eigo SDK","GetCacheRootDir - can't create path "+CacheRootDir+" check your permissions, may need to add android.permission.WRITE_EXTERNAL_STORAGE to manifest ");
                        CacheRootDir = ctx.getCacheDir().getAbsolutePath();
                        Log.i("Eigo SDK","GetCacheRootDir - falling back to use path "+CacheRootDir);
                    }
                }

            }
            else {
                CacheRootDir = ctx.getCacheDir().getAbsolutePath();
            }

        }
        return CacheRootDir;
    }

    public static String GetFilesRootDir(Context ctx)
    {
        // Same rules as GetCacheRootDir, with an external path ending in /Files and the internal
        // files dir as the fallback.
        if (FilesRootDir == null && ctx != null)
        {

            ctx = ctx.getApplicationContext();
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                FilesRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + ctx.getPackageName() + "/Files";

                File filesDir = new File(FilesRootDir);
                if (!filesDir.isDirectory()) {
                    if (!filesDir.mkdirs()) {
                        Log.e("Eigo SDK","GetFilesRootDir - can't create path "+FilesRootDir+" check your permissions, may need to add android.permission.WRITE_EXTERNAL_STORAGE to manifest ");
                        FilesRootDir = ctx.getFilesDir().getAbsolutePath();
                        Log.i("Eigo SDK","GetFilesRootDir - falling back to use path "+FilesRootDir);
                    }
                }

            }
            else {
                FilesRootDir = ctx.getFilesDir().getAbsolutePath();
            }

        }
        return FilesRootDir;
    }

    public static String MD5HashString(String string) {
        byte[] hash;

        try {
            hash = string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Checked exceptions from encoding or from the digest lookup are rethrown unchecked,
            // so callers need no try block.
            throw new RuntimeException(e);
        }

        try {
            hash = MessageDigest.getInstance("MD5").digest(hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        // Signum 1 reads the 16 digest bytes as a positive number, and toString(16) drops leading
        // zeros, giving 1 to 32 hex digits.
        BigInteger bi = new BigInteger(1, hash);
        String result = bi.toString(16);
        return result;
    }

    public static String ReadFileToString(File file) throws IOException {
        FileInputStream stream = new FileInputStream(file);

        InputStreamReader isr = new InputStreamReader (stream);

        BufferedReader streamreader = new BufferedReader(isr);

        String str = "";
        String temp;

        try {
            // readLine strips line terminators and the lines are joined with nothing between them,
            // so "a\nb" gives "ab" and an empty file gives "". Closing the reader also closes the
            // file stream, even when reading throws.
            while ((temp = streamreader.readLine()) != null)
                str += temp;
        } finally {
            streamreader.close();
        }

        return str;
    }

}
