/*
 * Holds string attributes and a text body and renders them as one XML element through toXml. Apart
 * from text and hidden, the fields are set only by the full constructor. hidden is a separate flag
 * that toXml never writes.
 */
package com.zaltavio.hbzy.deamon;

import com.ixmelor.android.util.StringUtils;

public class XmlElement {

    private String name;
    private String id;
    private String type;
    private String visible;
    private String rw;
    private String encode;
    private String extend;
    private String text;


    private boolean hidden = false;

    public XmlElement() {
    }
    

    public XmlElement(String name, String id, String type, String visible, String rw, String encode, String extend) {
        this.name = name;
        this.id = id;
        this.type = type;
        this.visible = visible;
        this.rw = rw;
        this.encode = encode;
        this.extend = extend;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getVisible() {
        return visible;
    }

    public String getRw() {
        return rw;
    }

    public String getExtend() {
        return extend;
    }


    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * The output opens with "<key ", adds each attribute for which StringUtils.hasText is true in
     * the fixed order name, encode, extend, id, rw, type, visible, each written as name='value'
     * plus a space, then closes with ">". Values are appended verbatim. Example: key "f", name
     * "a", id "1", text "x", fullXML true gives "<f name='a' id='1' >x</f>".
     */
    public String toXml(String key,boolean fullXML){
        StringBuffer ele_xml=new StringBuffer("<"+key+" ");
        if(StringUtils.hasText(name)){
            ele_xml.append("name='"+name+"' ");
        }
        if(StringUtils.hasText(encode)){
            ele_xml.append("encode='"+encode+"' ");
        }
        if(StringUtils.hasText(extend)){
            ele_xml.append("extend='"+extend+"' ");
        }
        if(StringUtils.hasText(id)){
            ele_xml.append("id='"+id+"' ");
        }
        if(StringUtils.hasText(rw)){
            ele_xml.append("rw='"+rw+"' ");
        }
        if(StringUtils.hasText(type)){
            ele_xml.append("type='"+type+"' ");
        }
        if(StringUtils.hasText(visible)){
            ele_xml.append("visible='"+visible+"' ");
        }
        ele_xml.append(">");
        // With fullXML false only the opening tag is returned, with no text and no closing tag.
        if(!fullXML){
            return ele_xml.toString();
        }else {
            // A null text becomes an empty body, so the result ends with "></key>".
            ele_xml.append(text == null ? "" : text);
            ele_xml.append("</"+key+">");
        }
        return ele_xml.toString();
    }



}
