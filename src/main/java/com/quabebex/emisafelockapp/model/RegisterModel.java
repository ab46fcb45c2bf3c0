package com.quabebex.emisafelockapp.model;

/**
 * Reply of users/register: status and message.
 */
public class RegisterModel extends CommonResponseModel {
}
