// Stand-in for the PP payment service's embedded plug-in store (cn.alrovan.sdk.payment), which no
// package registry serves: ModuleInstaller reads these fields by name. Billing stand-in: it carries
// no plug-in, so both plug-in files come out empty.
package cn.alrovan.sdk.payment;

public class BinaryData {
    public static String[] security_epk = {};
    public static String[] dynmicload_epk = {};
}
