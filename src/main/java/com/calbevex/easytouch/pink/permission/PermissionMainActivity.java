/*
 * Launched by `launch` except from the service process.
 */
package com.calbevex.easytouch.pink.permission;

public class PermissionMainActivity extends PermissionActivity {

}
