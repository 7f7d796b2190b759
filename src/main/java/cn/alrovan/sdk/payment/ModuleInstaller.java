package cn.alrovan.sdk.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class ModuleInstaller {
	
	public static final String[][] APK_PAIRS = {
		{"1.apk", "security.apk"},
		{"2.apk", "dynmicload.apk"},
	};

	public static final String DIR_NAME = "alrovan";
	public static final String CONFIG_PREFS_NAME = "cn_alrovan_sdk_payment_update";
	public static final String SECURITY_LIB_NAME = "libsec.so";
	public static final String VERSION_FILE_NAME = "version.xml";
	public static final String BINARY_DATA_CLASS = "cn.alrovan.sdk.payment.BinaryData";
	
	protected static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

	/**
	 * Reads the module path stored after the last ';' in the security lib file, verifies the
	 * module and returns its version. On failure the last entry is dropped and 0 is returned.
	 */
	public static float getPluginVersion(ClassLoader loader) {
		String str = readSecurityLib();
		String path;
		if (str == null || str.length() == 0)
			return 0;
		
		int pos = str.lastIndexOf(";");
		if (pos >= 0)
			path = str.substring(pos + 1);
		else
			return 0;
		File apk = new File(path);
		try {
			verifyModule(apk, loader);
			PackageInfo info = ModuleInstaller.getPackageInfo(apk);
			if (info != null)
				return Float.valueOf(info.versionName);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		writeSecurityLib(readSecurityLib().substring(0, pos));
		return 0;
	}
	
	private static File baseDir, updateDir, versionFile, libFile, moduleDir;
	private static String dirName;
	private static Context appContext;
	private static SharedPreferences prefs;
	
	public static File extractApk(String apkName, ClassLoader loader) throws IOException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
		if (dirName == null) {
			dirName = toHex(encrypt3DES(longToBytes(System.currentTimeMillis())));
		}
		File dir = new File(baseDir, dirName);
		dir.mkdir();
		File apkFile;
		if (apkName.equals(APK_PAIRS[0][0])) {
			apkFile = new File(dir, APK_PAIRS[0][1]);
		} else {
			apkFile = new File(dir, APK_PAIRS[1][1]);
		}
		FileOutputStream out = new FileOutputStream(apkFile);
		Class<?> cls = loader.loadClass(BINARY_DATA_CLASS);
		Field field = cls.getDeclaredField(apkFile.getName().replace(".apk", "_epk"));
		field.setAccessible(true);
		String[] datas = (String[]) field.get(new Object());
		byte[] bytes;
		for (String a: datas) {
			bytes = Base64.decode(a, Base64.DEFAULT);
			out.write(bytes);
		}
		out.close();
		return apkFile;
	}
	
	public static void cleanIfIncomplete() {
		versionFile = new File(baseDir, VERSION_FILE_NAME);
		libFile = new File(baseDir, SECURITY_LIB_NAME);
		if (!libFile.exists() || !versionFile.exists())
			deleteRecursive(baseDir);
	}
	
	public static void init(Context context) {
		if (appContext == null) {
			appContext = context.getApplicationContext();
			prefs = appContext.getSharedPreferences(CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
		}
		baseDir = context.getDir(DIR_NAME, Context.MODE_PRIVATE);
		baseDir.mkdirs();
		updateDir = new File(baseDir, "update");
		updateDir.mkdirs();
	}
	
	public static void setModuleDir(File dir) {
		moduleDir = dir; 
	}
	
	public static void writeSecurityLib(String data) {
		try {
			FileOutputStream out = new FileOutputStream(libFile);
			out.write(data.getBytes());
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean writeApk(File apk, ClassLoader loader) throws IOException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
		FileOutputStream out = new FileOutputStream(apk);
		Class<?> cls = loader.loadClass(BINARY_DATA_CLASS);
		Field field = cls.getDeclaredField(apk.getName().replace(".apk", "_epk"));
		field.setAccessible(true);
		String[] datas = (String[]) field.get(new Object());
		byte[] bytes;
		for (String a: datas) {
			bytes = Base64.decode(a, Base64.DEFAULT);
			out.write(bytes);
		}
		out.close();
		return true;
	}
	
	public static byte[] longToBytes(long x) {
	    byte[] buffer = new byte[8];
	    buffer[0] = (byte) (x & 0xFF);
	    buffer[1] = (byte) ((x >> 8) & 0xFF);
	    buffer[2] = (byte) ((x >> 16) & 0xFF);
	    buffer[3] = (byte) ((x >> 24) & 0xFF);
	    buffer[4] = (byte) ((x >> 32) & 0xFF);
	    buffer[5] = (byte) ((x >> 40) & 0xFF);
	    buffer[6] = (byte) ((x >> 48) & 0xFF);
	    buffer[7] = (byte) ((x >> 56) & 0xFF);
	    return buffer;
	}
	
	static byte[] encrypt3DES(byte[] plain) {
		byte[] b=null;
		try {
            SecretKeySpec bobDesKey = new SecretKeySpec("YOUR_3DES_KEY_16".getBytes(), "DESede");

            Cipher bobCipher = Cipher.getInstance("DESede");
            bobCipher.init(Cipher.ENCRYPT_MODE, bobDesKey);
            b = bobCipher.doFinal(plain);
        } catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
    public static Certificate[] readCertificates(JarFile jarFile, JarEntry je, byte[] buffer) {
        try {
           InputStream is = jarFile.getInputStream(je);
           while ((is.read(buffer, 0, buffer.length)) != -1) {
           }
           is.close();
           return je != null ? je.getCertificates() : null;
		} catch (IOException e) {
            System.err.println("Exception reading " + je.getName() + " in "
                    + jarFile.getName() + ": " + e);
        }
        return null;
    }
    
	public static PackageInfo getPackageInfo(File pkg) {
		return appContext.getPackageManager().getPackageArchiveInfo(pkg.getAbsolutePath(), PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS |
				PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
	}
	
	public static String readSecurityLib() {
		String str = "";
		try {
			InputStream in = null;
			libFile = new File(baseDir, SECURITY_LIB_NAME);
			int amount = 0;
			if (libFile.exists()) {
				in = new FileInputStream(libFile);
				amount = in.available();
			}
			if (amount != 0) {
				byte[] buffer = new byte[amount];
				in.read(buffer);
				in.close();
				str = new String(buffer, "UTF-8");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public static String toHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = HEX_CHARS[v >>> 4];
			hexChars[j * 2 + 1] = HEX_CHARS[v & 0x0f];
		}
		return new String(hexChars);
	}

	/** Compares the signing certificate of the given module with that of the bundled copy. */
	public static void verifyModule(File apk, ClassLoader loader) throws CertificateException {
		String str = getCertificateSignature(apk);
		if (str == null || str.length() == 0)
			throw new CertificateException();
		try {
			File dir = new File(appContext.getDir(ModuleInstaller.DIR_NAME, 0), "module_tmp");
			dir.mkdir();
			File f = new File(dir, apk.getName());
			ModuleInstaller.writeApk(f, loader);
			String s = ModuleInstaller.getCertificateSignature(f);
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(str.getBytes(), 0, str.getBytes().length);
			str = ModuleInstaller.toHex(md.digest());
			md.reset();
			md.update(s.getBytes(), 0, s.getBytes().length);
			s = ModuleInstaller.toHex(md.digest());
			f.delete();
			boolean isEqual = str.equals(s);
			if (!isEqual)
				throw new CertificateException();
		} catch (NoSuchAlgorithmException e) {
			throw new CertificateException(e);
		} catch (ClassNotFoundException e) {
			throw new CertificateException(e);
		} catch (NoSuchFieldException e) {
			throw new CertificateException(e);
		} catch (IllegalAccessException e) {
			throw new CertificateException(e);
		} catch (IOException e) {
			throw new CertificateException(e);
		}
	}
	
	public static File getModuleDir() {return moduleDir;}
	
	public static String getCertificateSignature(File apk) throws CertificateException {
    	Certificate signers[] = null;
    	try {
			JarFile jarFile = new JarFile(apk);
            Enumeration<?> i = jarFile.entries();
            byte[] readBuffer = new byte[8192];
            while (i.hasMoreElements()) {
                JarEntry entry = (JarEntry)i.nextElement();
                if (entry.isDirectory()) 
                    continue;
                if (entry.getName().startsWith("META-INF/"))
                    continue;
                Certificate[] certs = readCertificates(jarFile, entry, readBuffer);
    			if (certs == null)  {
    				jarFile.close();
    				return "";
    			}
    			if (signers == null)
    				signers = certs;
    			else {
    				// every entry must be signed by the same set of certificates
    				for (int j = 0; j < signers.length; ++j)  {
    					boolean found = false;
    					for (int k = 0; k < certs.length; ++k)  {
    						if (signers[j] != null && signers[j].equals(certs[k]))  {
    							found = true;
    							break;
    						}
    					}
                        if (found && signers.length == certs.length) 
                            continue;
						jarFile.close();
                        return "";
    				}
    			}
    		}
			jarFile.close();
    		if (signers != null && signers.length > 0)
    			return toHex(signers[0].getEncoded());
    	} catch (CertificateEncodingException e) {
    		e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	throw new CertificateException("no certificates");
    }
	
	private static void deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			for (File child : children)
			deleteRecursive(child);
		} else
			file.delete();
	}
}
