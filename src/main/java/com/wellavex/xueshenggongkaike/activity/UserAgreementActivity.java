/*
 * An empty activity; all its behavior is inherited from BaseActivity.
 */
package com.wellavex.xueshenggongkaike.activity;

public class UserAgreementActivity extends BaseActivity{
}
