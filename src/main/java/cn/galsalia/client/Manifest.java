/*
 * Holds the custom push-message permission name as a string constant.
 */
package cn.galsalia.client;

/**
 * 权限
 */
public final class  Manifest {

    public final static class permission {
        public static final String JPUSH_MESSAGE = "cn.galsalia.client.permission.JPUSH_MESSAGE";

    }
}
