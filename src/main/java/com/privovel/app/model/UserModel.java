package com.privovel.app.model;

/**
 * 话题中的用户
 */
public class UserModel {
}
