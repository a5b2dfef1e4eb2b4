/*
 * Write-only holder of the login name, password and login flag: it offers setters and no getters.
 */
package com.pelvera.xiangli.bean;

/**
 * 登录用户的信息
 */
public class UserBean {
    private String username;
    private String password;
    private boolean isLogin;
    public void setUsername(String username){
        this.username=username;
    }
    public void setPassword(String password){
        this.password=password;
    }
    public void setIsLogin(boolean isLogin){
        this.isLogin=isLogin;
    }
}
