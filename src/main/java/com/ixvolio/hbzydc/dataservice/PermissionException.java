/*
 * Checked exception for insufficient permission, carrying no extra data.
 */
package com.ixvolio.hbzydc.dataservice;

/**
 * 权限不足
 */
public class PermissionException extends Exception{
    private static final long serialVersionUID = -3348282749101473104L;

}
