/*
 * Lists the ways an agent can authenticate: form, basic or digest.
 */
package com.ixmelor.android.agents;

/**
 * 属性验证方式
 * 
 */
public enum AgentAuthType {
    FORM_AUTH,BASIC_AUTH, DIGEST_AUTH
}
