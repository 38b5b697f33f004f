/*
 * Checks MCrypt against the backend's watermark settings endpoint. settings fetches a channel's
 * answer through the app's Retrofit client and stores its iv and secret key under Fiv and FKey,
 * which MCrypt then reads from the preferences. Channel 1 answers with FTP fields and channel 2
 * with S3 fields, and each field must decrypt to the backend's own value.
 */
package com.live.lcam.stream.reporterlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;


import api.ApiClient;
import api.ApiInterface;

import backend.Backend;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import response.S3WaterMarkResponse;
import utils.SharedHelper;

@RunWith(RobolectricTestRunner.class)
public class MCryptTest {

    private Backend backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0, 0);
        System.setProperty("reporter.baseUrl", backend.baseUrl());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private S3WaterMarkResponse settings(String channelId) throws Exception {
        HashMap<String, String> field = new HashMap<>();
        field.put("channel_id", channelId);
        // execute runs the call synchronously, so the body is ready when it returns.
        S3WaterMarkResponse body = ApiClient.getRetrofit().create(ApiInterface.class).GetWaterMarkDetails(field).execute().body();
        SharedHelper.putKey(context, "Fiv", body.getIv());
        SharedHelper.putKey(context, "FKey", body.getSecretKey());
        return body;
    }

    private String decrypt(String hex) throws Exception {
        // The decrypted bytes become text in the platform's default charset.
        return new String(new MCrypt(context).decrypt(hex));
    }

    @Test
    public void decryptsTheServersFtpAndS3Settings() throws Exception {
        S3WaterMarkResponse ftp = settings("1");
        assertEquals("127.0.0.1", decrypt(ftp.getFtpIp()));
        assertEquals(String.valueOf(backend.ftpPort()), decrypt(ftp.getFtpPort()));
        assertEquals(backend.channels.get("1").ftpUser, decrypt(ftp.getFtpUser()));
        assertEquals(backend.channels.get("1").ftpPassword, decrypt(ftp.getFtpPwd()));

        S3WaterMarkResponse s3 = settings("2");
        // The S3 host decrypts to a full URL with the backend's HTTP port, while the FTP host is a
        // bare address.
        assertEquals("http://127.0.0.1:" + backend.httpPort(), decrypt(s3.getS3HOST()));
        assertEquals(backend.channels.get("2").s3Id, decrypt(s3.getS3ID()));
        assertEquals(backend.channels.get("2").s3Key, decrypt(s3.getS3KEY()));
    }

    @Test
    public void wrongOrMissingKeyOrTextThrows() throws Exception {
        String hex = settings("1").getFtpPwd();
        // A different 16-character key must fail, as must the empty key below.
        SharedHelper.putKey(context, "FKey", "0123456789abcdef");
        assertThrows(Exception.class, () -> decrypt(hex));
        SharedHelper.putKey(context, "FKey", "");
        assertThrows(Exception.class, () -> decrypt(hex));
        // Restores the right key and iv, so the last two failures come only from the text: one
        // byte short, which is two hex digits cut, and null.
        settings("1");
        assertThrows(Exception.class, () -> decrypt(hex.substring(0, hex.length() - 2)));
        assertThrows(Exception.class, () -> decrypt(null));
    }
}
