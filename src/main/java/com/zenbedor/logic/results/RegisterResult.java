package com.zenbedor.logic.results;

/**
 * 注册或修改绑定手机号; the reply carries the same login data as LoginResult.
 */
public class RegisterResult extends LoginResult {

}
