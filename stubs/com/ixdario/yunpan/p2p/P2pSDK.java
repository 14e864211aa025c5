package com.ixdario.yunpan.p2p;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the P2P SDK together with the remote storage device it reaches (neither can be had
 * here). The devices are folders on this machine: the system property "yunpan.p2p.root" (default
 * java.io.tmpdir/yunpan-p2p) holds one folder per device id; a device holds one folder per user,
 * a user one folder per catalog, and a catalog its files. The sign-in is a plain stand-in.
 */
public class P2pSDK {
    private static final Map<Integer, String> sHandles = new HashMap<Integer, String>();
    private static int sNextHandle = 1;
    private static volatile boolean sMultRunning;
    private static volatile boolean sMultCancelled;

    private static File root() {
        return new File(System.getProperty("yunpan.p2p.root",
                System.getProperty("java.io.tmpdir") + File.separator + "yunpan-p2p"));
    }

    private static File device(String rmtUid) {
        if (rmtUid == null || rmtUid.isEmpty()) {
            return null;
        }
        File dir = new File(root(), rmtUid);
        return dir.isDirectory() ? dir : null;
    }

    private static synchronized File device(int handle) {
        return device(sHandles.get(handle));
    }

    private static File dir(int handle, String... names) {
        File dir = device(handle);
        for (int i = 0; dir != null && i < names.length; i++) {
            dir = names[i] == null ? null : new File(dir, names[i]);
        }
        return dir != null && dir.isDirectory() ? dir : null;
    }

    private static List<String> names(File dir, boolean folders) {
        List<String> names = new ArrayList<String>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (folders ? f.isDirectory() : f.isFile()) {
                    names.add(f.getName());
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    /** Writes the text in the platform default charset, as P2pConnSession decodes it. */
    private static int put(ByteBuffer buffer, String text) {
        byte[] bytes = text.getBytes();
        if (bytes.length > buffer.remaining()) {
            return -3;
        }
        buffer.put(bytes);
        buffer.flip();
        return bytes.length;
    }

    private static int putList(ByteBuffer buffer, File dir, boolean folders) {
        if (dir == null) {
            return -1;
        }
        List<String> names = names(dir, folders);
        return put(buffer, String.format("%04d", names.size()) + String.join("|", names));
    }

    private static boolean copy(File from, File to) {
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static int Init() {
        return 0;
    }

    public static int Login(String uid, String account, String password, String license,
                            P2pManager.UpgradeInfo upgradeInfo) {
        if (uid == null || uid.isEmpty() || password == null || password.isEmpty()) {
            return -1;
        }
        String verCode = System.getProperty("yunpan.p2p.apkVerCode");
        if (verCode != null) {
            upgradeInfo.apkVerCode = Short.parseShort(verCode);
        }
        return 0;
    }

    public static synchronized int Connect(String rmtUid, String password, int mode, int timeout) {
        if (device(rmtUid) == null) {
            return -1;
        }
        int handle = sNextHandle++;
        sHandles.put(handle, rmtUid);
        return handle;
    }

    public static int Bind(String selfUid, String rmtUid, String password) {
        return device(rmtUid) == null ? -1 : 1;
    }

    public static int CancelExec(int type) {
        if (sMultRunning) {
            sMultCancelled = true;
        }
        return 0;
    }

    /** "user:cat1*cat2|user2:cat3"; 0 bytes when the device has no users. */
    public static int GetUserAllDirs(int handle, ByteBuffer buffer) {
        File device = device(handle);
        if (device == null) {
            return -1;
        }
        StringBuilder text = new StringBuilder();
        for (String user : names(device, true)) {
            if (text.length() > 0) {
                text.append('|');
            }
            text.append(user).append(':').append(String.join("*", names(new File(device, user), true)));
        }
        return text.length() == 0 ? 0 : put(buffer, text.toString());
    }

    public static int GetUserList(int handle, ByteBuffer buffer) {
        return putList(buffer, device(handle), true);
    }

    public static int GetCatalogList(int handle, String uid, ByteBuffer buffer) {
        return putList(buffer, dir(handle, uid), true);
    }

    public static int GetFileList(int handle, String uid, String catalog, ByteBuffer buffer) {
        return putList(buffer, dir(handle, uid, catalog), false);
    }

    public static int DownloadSingleFile(int handle, String uid, String catalog, String fileName, String localPath) {
        File catalogDir = dir(handle, uid, catalog);
        if (catalogDir == null || !new File(catalogDir, fileName).isFile()) {
            return -1;
        }
        return copy(new File(catalogDir, fileName), new File(localPath, fileName)) ? 0 : -2;
    }

    /** Copies the "|"-separated files until done or cancelled; returns how many it copied. */
    public static int DownloadMultFiles(int handle, String uid, String catalog, int count, String files, String localPath) {
        sMultCancelled = false;
        sMultRunning = true;
        int copied = 0;
        try {
            for (String name : files.split("\\|")) {
                if (sMultCancelled) {
                    break;
                }
                if (!name.isEmpty() && DownloadSingleFile(handle, uid, catalog, name, localPath) == 0) {
                    copied++;
                }
            }
        } finally {
            sMultRunning = false;
        }
        return copied;
    }

    public static int SendSingleFile(int handle, String uid, String catalog, String localPath, String fileName) {
        File device = device(handle);
        File local = new File(localPath, fileName);
        if (device == null || uid == null || catalog == null || !local.isFile()) {
            return -1;
        }
        File catalogDir = new File(new File(device, uid), catalog);
        catalogDir.mkdirs();
        return copy(local, new File(catalogDir, fileName)) ? 0 : -2;
    }

    public static int DeleteSingleFile(int handle, String uid, String catalog, String fileName) {
        File catalogDir = dir(handle, uid, catalog);
        if (catalogDir == null || fileName == null) {
            return -1;
        }
        File file = new File(catalogDir, fileName);
        return file.isFile() && file.delete() ? 0 : -1;
    }

    /** Deletes the "|"-separated files; returns how many it deleted. */
    public static int DeleteMultFiles(int handle, String uid, String catalog, String files) {
        if (dir(handle, uid, catalog) == null || files == null) {
            return -1;
        }
        int deleted = 0;
        for (String name : files.split("\\|")) {
            if (DeleteSingleFile(handle, uid, catalog, name) == 0) {
                deleted++;
            }
        }
        return deleted;
    }
}
