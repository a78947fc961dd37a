/*
 * Plain holder for a named node with text and a list of XmlAttribute entries, each holding a name,
 * value and type. Despite its name, children holds attributes. name can be set but has no getter
 * in this class.
 */
package com.zaltavio.hbzy.deamon;

import java.util.List;

public class XmlNode {
    public static class XmlAttribute {
        /**
         * Package-private fields, so same-package code can set them without the setters.
         */
        String name;
        String value;
        String type;

        public XmlAttribute() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Stays null until setChildren; the getter returns the same list reference.
     */
    private List<XmlAttribute> children;

    private String name;
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<XmlAttribute> getChildren() {
        return children;
    }

    public void setChildren(List<XmlAttribute> children) {
        this.children = children;
    }


}
