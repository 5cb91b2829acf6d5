package com.zebra.waltermartmobilecollector;

import android.content.ContentValues;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zebra.waltermartmobilecollector.services.Encryptor;
import com.zebra.waltermartmobilecollector.services.UserService;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: a real FTP server on 127.0.0.1 (user "store" for the store FTP, user "mms" for
 * MMS), the settings that point the app at it, and signed-in users.
 */
public final class TestSupport {
    /** A serial that SerialNumbers lists: tests run behind the licence check. */
    public static final String REGISTERED_SERIAL = "19026521401266";

    /** A file name whose upload the server breaks off after its first bytes; null for none. */
    public static volatile String abortUploadOf;

    public final File storeHome, mmsHome;
    private final FtpServer server;

    private TestSupport(File storeHome, File mmsHome, FtpServer server) {
        this.storeHome = storeHome;
        this.mmsHome = mmsHome;
        this.server = server;
    }

    /**
     * Starts the FTP server with homes in the temporary folder and opens the database with
     * settings that point at it.
     */
    public static TestSupport start(TemporaryFolder tmp) throws Exception {
        File store = tmp.newFolder("store"), mms = tmp.newFolder("mms");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // Another loopback address lets parallel runs on one machine each have port 21.
        String host = System.getProperty("test.ftp.host", "127.0.0.1");
        listener.setServerAddress(host);
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        factory.getUserManager().save(user("store", store));
        factory.getUserManager().save(user("mms", mms));
        abortUploadOf = null;
        factory.getFtplets().put("abort", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
                if (!"STOR".equals(request.getCommand()) || !request.getArgument().equals(abortUploadOf)) return FtpletResult.DEFAULT;
                try (OutputStream out = session.getFileSystemView().getFile(request.getArgument()).createOutputStream(0)) {
                    out.write("C1,".getBytes(StandardCharsets.US_ASCII));
                }
                session.write(new DefaultFtpReply(426, "Connection closed; transfer aborted."));
                return FtpletResult.SKIP;
            }
        });
        FtpServer server = factory.createServer();
        server.start();

        ShadowBuild.setSerial(REGISTERED_SERIAL);
        Globals.db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        setting("ftp_ip", host);
        setting("ftp_user", "store");
        setting("ftp_password", "secret");
        setting("mms_ip", host);
        setting("mms_user", "mms");
        setting("mms_password", "secret");
        setting("mms_path", "");
        setting("device_name", "DEV1");
        Globals.name = "DEV1";
        Globals.ftpStoreCode = null;
        Globals.userId = null;
        addUser("manager", "manager");
        addUser("clerk", "user");
        return new TestSupport(store, mms, server);
    }

    private static BaseUser user(String name, File home) {
        BaseUser user = new BaseUser();
        user.setName(name);
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        return user;
    }

    public void stop() {
        com.zebra.waltermartmobilecollector.services.FTP.disconnect();
        com.zebra.waltermartmobilecollector.services.FTP.disconnectMMS();
        server.stop();
    }

    public static void setting(String name, String value) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("value", value);
        Globals.db.replace("settings", null, cv);
    }

    /** Adds a user whose password is "pass". */
    public static void addUser(String username, String role) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("username", username);
        cv.put("password", Encryptor.encrypt("pass"));
        cv.put("name", username);
        cv.put("role", role);
        Globals.db.insert("users", null, cv);
    }

    /** Adds an item to the item master; returns its id. */
    public static long addItem(String sku, String barcode, String desc, String casePack) {
        ContentValues cv = new ContentValues();
        cv.put("sku", sku);
        cv.put("barcode", barcode);
        cv.put("description", desc);
        cv.put("case_pack", casePack);
        return Globals.db.insert("main", null, cv);
    }

    /** Signs the user in. */
    public static void signIn(String username) throws Exception {
        if (!UserService.login(username, Encryptor.encrypt("pass"))) throw new AssertionError("sign-in failed");
    }

    /** A file in the store FTP, relative to its home, e.g. "AIOS/TRF/OUT/x.csv". */
    public File storeFile(String path) {
        return new File(storeHome, path);
    }

    public void putStoreFile(String path, String content) throws Exception {
        File f = storeFile(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Runs the main looper until the condition holds: screens work on their own threads and
     * post back to the main thread.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + Duration.ofSeconds(20).toMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
