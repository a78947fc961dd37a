/*
 * Parses a server reply whose JSON must have "c", "t" and "s" keys, keeping the root object and
 * the "s" array. Accessors then read the code, the optional "k" key and the optional "m" time,
 * falling back to "" or the current time. Values are read from the "v" objects inside "s". The
 * empty constructor gives a response with no data: counts are 0 and strings are empty.
 */
package com.ixmelor.android.agents;

import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.StringUtils;
import com.ixmelor.android.util.TimeUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器响应类
 * JSON结构形如：
<pre>
{
   "m": 消息时间 可选
   "t": 消息缺省动作 必须
   "c": 消息代码 必须
   "s": [] 消息数据主体 必须
   "k": 可选
}
</pre>
 */
public final class ServerResponse {
    /**
     * Defaults to UTF-8; a constructor replaces it only when given an encoding with text.
     */
    private String encoding = "UTF-8";
    private JSONObject root;
    private JSONArray dataArray;

    /**
     * 作为空数据返回的构造方法
     */
    public ServerResponse() {}

    /**
     * 从流中读取以指定字符集编码的JSON文本，创建服务响应数据对象
     */
    public ServerResponse(InputStream input, String encoding) throws IOException, JSONException {
        // Reads the whole stream into memory, then parses it like the byte-array constructor.
        Assert.notNull(input);
        this.encoding = StringUtils.hasText(encoding) ? encoding : this.encoding;

        byte[] bytes = IOUtils.toByteArray(input);
        this.parseBytes(bytes);
    }

    /**
     * JSON文本创建出服务响应数据对象
     */
    public ServerResponse(byte[] bytes, String encoding) throws UnsupportedEncodingException, JSONException {
        this.encoding = StringUtils.hasText(encoding) ? encoding : this.encoding;
        this.parseBytes(bytes);
    }

    /**
     * JSON 格式文本
     *
     * @param bytes 字符串
     * @param noneDecompress 为 true 时解析文本, 为 false 时不解析
     */
    public ServerResponse(byte[] bytes, boolean noneDecompress) throws UnsupportedEncodingException, JSONException {
        // Reads the field itself, so the encoding stays UTF-8. With noneDecompress false, root and
        // dataArray stay null. Unlike parseString, a "c" of "EXCEPTION" is accepted here.
        this.encoding = StringUtils.hasText(encoding) ? encoding : this.encoding;
        if (noneDecompress) {
            Assert.notNull(bytes);
            JSONObject root = new JSONObject(new String(bytes, this.getEncoding()));
            Assert.isTrue(root.has("c"), "不存在消息代码节点");
            Assert.isTrue(root.has("t"), "不存在消息缺省动作节点");
            Assert.isTrue(root.has("s"), "不存在消息数据主体节点");
            this.root = root;
            this.dataArray = root.getJSONArray("s");
        }
    }

    /**
     * @see ServerResponse#ServerResponse(InputStream, String)
     */
    public ServerResponse(InputStream input) throws IOException, JSONException {
        this(input, null);
    }

    public ServerResponse(byte[] bytes) throws UnsupportedEncodingException, JSONException {
        this(bytes, null);
    }

    private void parseBytes(byte[] bytes) throws UnsupportedEncodingException, JSONException {
        Assert.notNull(bytes);
        String jsonText = new String(bytes, this.getEncoding());
        this.parseString(jsonText);
    }

    private void parseString(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        Assert.isTrue(root.has("c"), "不存在消息代码节点");
        Assert.isTrue(root.has("t"), "不存在消息缺省动作节点");
        Assert.isTrue(root.has("s"), "不存在消息数据主体节点");
        // A reply whose code is "EXCEPTION" fails this assertion, so the constructor never keeps
        // it.
        Assert.isTrue(!"EXCEPTION".equals(root.get("c")), "获取数据服务器发生异常");
        this.root = root;
        this.dataArray = root.getJSONArray("s");
    }

    /**
     * "k" 节点的值
     *
     * @return "k" 节点的值, 不存在时为空字符串
     */
    public String getKey() {
        // Returns "" when there is no root, the key is missing, or getString fails.
        String key = "";
        try {
            if (this.root != null && this.root.has("k")) {
                key = this.root.getString("k");
            }
            return key;
        } catch (JSONException ex) {
        }
        return key;
    }

    public String getKeyValue(){
        return getKey();
    }

    /**
     * 消息代码
     *
     * @return 消息代码
     */
    public String getCode() {
        String code = "";
        try {
            if (this.root != null && this.root.has("c")) {
                code = this.root.getString("c");
            }
            return code;
        } catch (JSONException ex) {
        }
        return code;
    }

    /**
     * 返回服务器消息时间
     *
     * @return 服务器时间
     */
    public Date getServerTime() {
        // Falls back to the current time when "m" is missing or cannot be parsed in ISO format.
        Date time = new Date();
        try {
            if (this.root != null && this.root.has("m")) {
                time = TimeUtils2.isoFormat.parse(this.root.getString("m"));
            }
        } catch (Exception ignored) {
        }
        return time;
    }

    public int getDataCount() {
        // Returns 0 when no array was parsed.
        return this.dataArray == null ? 0 : this.dataArray.length();
    }

    /**
     * 获取数据节点中的数据内容
     */
    public JSONObject getValueAt(int index) throws JSONException {
        Assert.notNull(this.dataArray);
        // Each "s" element must hold a "v" object; an index out of range throws JSONException.
        return this.dataArray.getJSONObject(index).getJSONObject("v");
    }

    /**
     * 获取数据节点中的多层结构数据内容中的数据内容
     */
    public JSONObject getNestedValueAt(int index) throws JSONException {
        Assert.notNull(this.dataArray);
        // Follows s[index].l[0].s[0].v and reads only the first entry at each nested level.
        return this.dataArray.getJSONObject(index)
                .getJSONArray("l")
                .getJSONObject(0)
                .getJSONArray("s")
                .getJSONObject(0)
                .getJSONObject("v");
    }

    public boolean hasData() {
        return this.dataArray != null && this.dataArray.length() > 0;
    }

    @Override
    public String toString() {
        // Returns the text "null" when nothing was parsed.
        return this.dataArray != null ? this.dataArray.toString() : "null";
    }

    public String getEncoding() {
        return this.encoding;
    }
}
