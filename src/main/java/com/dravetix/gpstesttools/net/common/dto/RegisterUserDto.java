package com.dravetix.gpstesttools.net.common.dto;

/**
 * A user's credentials: the login request body, and what CacheUtils keeps between launches.
 */
public class RegisterUserDto {

    /**
     * application has no getter; it is only sent in the body.
     */
    private String application;
    private String userName;
    private String password;

    public RegisterUserDto(String application, String userName, String password) {
        this.application = application;
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
