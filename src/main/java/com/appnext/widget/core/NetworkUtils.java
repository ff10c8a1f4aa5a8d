/*
 * HTTP helpers built on HttpURLConnection. performNetworkCall does a GET that follows 301/302/303
 * redirects by recursion and turns other non-200 codes into HttpRetryException carrying the error
 * body. decompressStream sniffs the gzip header, so a body decodes whether or not the server
 * compressed it. sendData fires a background GET to an analytics endpoint and discards the reply,
 * performURLCall optionally posts form-encoded params and returns the body or null, and
 * isInternetAvailable checks the active network.
 */
package com.appnext.widget.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class NetworkUtils {

  /**
   * Connect and read timeouts are 8 s each; gzip is requested, but the body is decompressed only
   * if it actually starts with the gzip header.
   */
  public static String performNetworkCall(Context context, String stringUrl) throws Throwable {
    HttpURLConnection urlConnection = null;
    InputStream rawInputStream = null;

    try {
      URL url = new URL(stringUrl);
      urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setReadTimeout(8000);
      urlConnection.setConnectTimeout(8000);
      urlConnection.setRequestProperty("Accept-Encoding", "gzip");

      int responseCode = urlConnection.getResponseCode();

      InputStream inputStream;
      if (responseCode == HttpURLConnection.HTTP_OK) {
        inputStream = urlConnection.getInputStream();
        // The unwrapped stream is kept so the finally block closes the connection's own stream
        // rather than the decompression wrapper.
        rawInputStream = inputStream;

        inputStream = decompressStream(inputStream);
      } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
              || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
              || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
        String newUrl = urlConnection.getHeaderField("Location");
        // Recurses on the Location header; this call's finally block still runs and disconnects
        // the first connection.
        return performNetworkCall(context, newUrl);
      } else {
        inputStream = urlConnection.getErrorStream();
        rawInputStream = inputStream;

        // getErrorStream can return null when there is no body; the exception message is then an
        // empty string.
        byte[] content = inputStream == null ? new byte[0] : readBytes(inputStream);
        String result = new String(content, "UTF-8");

        // Example: a 500 reply with body 'oops' throws HttpRetryException with reason 'oops' and
        // responseCode 500.
        throw new HttpRetryException(result, responseCode);

      }

      byte[] response = readBytes(inputStream);
      return new String(response, "UTF-8");

    } catch (final Throwable e) {
      throw e;
    } finally {
      if (rawInputStream != null) {
        try {
          rawInputStream.close();
        } catch (Throwable ignored) {
          ignored.printStackTrace();
        }
      }
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
  }

  public static InputStream decompressStream(InputStream inputStream) throws IOException {
    // Capacity 2 lets both peeked bytes be pushed back, so the returned stream still starts at the
    // first byte of the body.
    PushbackInputStream pb = new PushbackInputStream(inputStream, 2); //we need a pushbackstream to look ahead

    byte[] signature = new byte[2];

    try {
      // If reading or pushing back fails, the catch hands back the original stream.
      int length = pb.read(signature);
      pb.unread(signature, 0, length); //push back
    } catch (Throwable th) {
      return inputStream;
    }

    // 0x1f 0x8b are the fixed first two bytes of the gzip format, so only real gzip bodies are
    // wrapped.
    if (signature[0] == (byte) 0x1f && signature[1] == (byte) 0x8b) {
      return new GZIPInputStream(pb);
    } else {
      return pb;
    }
  }

  /**
   * Reads into memory in 1 KB chunks until end of stream; it does not close the stream.
   */
  private static byte[] readBytes(InputStream inputStream) throws IOException {
    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

    int bufferSize = 1024;
    byte[] buffer = new byte[bufferSize];

    int len;
    while ((len = inputStream.read(buffer)) != -1) {
      byteBuffer.write(buffer, 0, len);
    }

    return byteBuffer.toByteArray();
  }

  public static void sendData(final String data, final String eventType) {
    try {
      new Thread(new Runnable() {
        @Override
        public void run() {
          HttpURLConnection urlConnection = null;
          try {
            // data is appended to the query string as given; nothing here encodes it.
            String stringUrl = "https://api.mixpanel.com/" + eventType + "/?data=" + data;
            URL url = new URL(stringUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            // The body is read and discarded only to finish the exchange; getInputStream throws on
            // an error status, and the catch logs that.
            InputStream inputStream = urlConnection.getInputStream();
            InputStream inputStreamDecompress = NetworkUtils.decompressStream(inputStream);
            readBytes(inputStreamDecompress);
          } catch (Throwable th) {
            Wrapper.logException(th);
          } finally {
            if (urlConnection != null) urlConnection.disconnect();
          }
        }
      }).start();

    } catch (Throwable th) {
      Wrapper.logException(th);
    }
  }

  /**
   * Without params this is a plain GET; with params it becomes a POST of a form-encoded body.
   * Failures inside the try, including a non-200 status, are logged and yield null. URL parsing
   * and opening the connection happen before the try, so those can still throw IOException.
   */
  public static String performURLCall(String myUrl, HashMap<String, String> params) throws IOException {
    String result = null;
    URL url = new URL(myUrl);
    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
    try {
      urlConnection.setReadTimeout(8000);
      urlConnection.setConnectTimeout(8000);
      urlConnection.setDoInput(true);
      if (params != null) {
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);

        // The body must be fully written before getResponseCode, which sends the request.
        OutputStream os = urlConnection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, "UTF-8"));
        writer.write(getPostDataString(params));

        writer.flush();
        writer.close();

        os.close();
      }

      int responseCode = urlConnection.getResponseCode();

      if (responseCode == HttpURLConnection.HTTP_OK) {
        BufferedReader in = new BufferedReader(
                new InputStreamReader(
                        urlConnection.getInputStream()));
        StringBuilder sb = new StringBuilder();
        String line;

        // readLine strips line terminators, so a multi-line body comes back joined without
        // newlines.
        while ((line = in.readLine()) != null) {
          sb.append(line);
        }

        in.close();
        result = sb.toString();
      } else {
        throw new HttpRetryException(urlConnection.getResponseMessage(), responseCode);
      }

      Wrapper.log(result);
    } catch (final Throwable e) {
      Wrapper.logException(e);
    } finally {
      urlConnection.disconnect();
    }
    return result;
  }

  /**
   * Joins key=value pairs with '&', each part URL-encoded as UTF-8, in HashMap iteration order.
   * Example: {a: 'x y'} gives 'a=x+y'.
   */
  private static String getPostDataString(HashMap<String, String> params) {
    StringBuilder result = new StringBuilder();
    boolean first = true;
    for (Map.Entry<String, String> entry : params.entrySet()) {
      try {
        StringBuilder post = new StringBuilder();

        if (first) {
          first = false;
        } else {
          post.append("&");
        }
        post.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
        post.append("=");
        post.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        result.append(post);
      } catch (UnsupportedEncodingException ignored) {
      }
    }
    return result.toString();
  }

  /**
   * False when the connectivity service is unavailable or there is no active network.
   */
  public static boolean isInternetAvailable(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    return networkInfo != null && networkInfo.isConnected();
  }

}
