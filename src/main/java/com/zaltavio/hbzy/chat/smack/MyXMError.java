/*
 * Holds an error code, text and detail, with a Type enum of handling categories. toString builds a
 * line of the form text(code) detail.
 */
package com.zaltavio.hbzy.chat.smack;

public class MyXMError {
        private int errorCode;
        private String errorText;
        private String errorDetail;

        public static enum Type {
            WAIT,
            CANCEL,
            MODIFY,
            AUTH,
            CONTINUE;

            private Type() {
            }
        }


        @Override
        public String toString() {
            StringBuilder txt = new StringBuilder();
            if(this.errorText != null) {
                txt.append(this.errorText);
            }

            // The code is always printed; for example text "bad", code 400 and no detail give
            // "bad(400)", and no text gives "(400)".
            txt.append("(");
            txt.append(this.errorCode);
            txt.append(")");
            if(this.errorDetail != null) {
                txt.append(" ");
                txt.append(this.errorDetail);
            }

            return txt.toString();
        }
}
