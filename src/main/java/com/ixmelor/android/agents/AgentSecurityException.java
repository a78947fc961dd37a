/*
 * A checked exception for security failures that can carry the account id and password in use when
 * the failure happened. The four shorter constructors pass null for both, so getUid and
 * getPassword return null unless one of the three credential-taking constructors was used.
 */
package com.ixmelor.android.agents;

public class AgentSecurityException extends Exception{
	private static final long serialVersionUID = 1L;
	/**
	 * Both are final and set only by the constructors.
	 */
	private final String uid,password;

	public AgentSecurityException(String message) {
        this(null,null,message);
    }
    public AgentSecurityException(String message, Throwable cause) {
        this(null,null,message, cause);
    }
    public AgentSecurityException(Throwable cause) {
        this(null,null,cause);
    }
    public AgentSecurityException(){
    	// With no two-String constructor present, this resolves to the (message, cause)
    	// constructor, so the exception has no message and no cause.
    	this(null,null);
    }
    public AgentSecurityException(String uid,String password,String message, Throwable cause) {
        super(message, cause);
        this.uid = uid; this.password = password;
    }
    public AgentSecurityException(String uid,String password,String message) {
        super(message);
        this.uid = uid; this.password = password;
    }
    public AgentSecurityException(String uid,String password,Throwable cause) {
        super(cause);
        this.uid = uid; this.password = password;
    }
    /**
     * 当时务处理的账号
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}
	/**
	 * 当时务处理的密码
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}
    
    
}
