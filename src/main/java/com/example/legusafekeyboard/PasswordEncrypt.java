/*
 * Wraps a native library that holds password text for numbered input fields. The constructor sets
 * up native state for an id, edits are passed on as positions and counts, and the stored password
 * or its hash is read back per field id. The library loads once, when the class is first used, and
 * release frees the native state.
 */
package com.example.legusafekeyboard;

public class PasswordEncrypt {

    static {
        System.loadLibrary("PasswordEncrypt");
    }

    public PasswordEncrypt(int id) {
        init(id);
    }

    public void release() {
        destructor();
    }

    public void applyKey(String key) {
        // Only keys of 1 to 8 characters reach the native side. An empty or longer key is ignored
        // without notice, and a null key throws NullPointerException.
        if (!(key.length() == 0 || key.length() > 8)) {
            setKey(key);
        }
    }

    public String fetchPass(int id) {
        String stringPass =  getPass(id);
        // An empty native result comes back as the empty literal; any other value passes through
        // unchanged.
        if (stringPass.length() == 0) return "";
        return stringPass;
    }

    public String fetchHash(int id) {
        String stringHash =  getHash(id);
        if (stringHash.length() == 0) return "";
        return stringHash;
    }

    public void addPass(int passId, int start, int count) {
        //编辑框ID， 光标位置， 增加个数
        appendPass(passId, start, count);
    }

    public void removePass(int passId, int start) {
        //编辑框ID, 删除位置
        deletePass(passId, start);
    }

    public void removeAll(int passId, int count) {
        //编辑框ID, 删除个数
        deleteAll(passId, count);
    }

    public void addPassString(int passId, int start, int pos, int len) {
        appendPassString(passId, start, pos, len);
    }

    public void removePassString(int passId, int start, int end) {
        deletePassString(passId, start, end);
    }

    private native void init(int id);

    private native void setKey(String key);

    private native String getPass(int id);

    private native void destructor();

    private native String getHash(int id);

    private native void appendPass(int passId, int start, int count);

    private native void deletePass(int passId, int start);

    private native void deleteAll(int passId, int count);

    private native void appendPassString(int passId, int start, int pos, int len);

    private native void deletePassString(int passId, int start, int end);
}
