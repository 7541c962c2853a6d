package com.valmelix;

import com.valmelix.logger.AppLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.PathFilter;
import unnamed.PathList;

/**
 * The two annotations are parallel arrays: entry i in PathList maps to entry i in PathFilter. The
 * static block relies on their lengths being equal.
 */
@PathList({"android.app.DownloadManager$Query", "java.util.Scanner", "java.io.File", "org.apache.http.entity.FileEntity",
					 "java.io.FileFilter", "android.util.Log", "android.content.pm.PackageInstaller", "java.io.FileReader",
					 "net.sqlcipher.database.SQLiteOpenHelper", "android.app.DownloadManager", "android.app.DownloadManager$Request",
					 "android.content.ContentProviderOperation$Builder", "com.squareup.okhttp.Call", "java.io.FileWriter",
					 "java.io.FilenameFilter", "java.util.zip.ZipFile", "java.util.jar.JarFile", "android.support.v4.content.FileProvider"})
@PathFilter({"com.valmelix.transformer.wrapper.FPDownloadManager$Query", "com.valmelix.transformer.wrapper.C",
						"com.valmelix.transformer.wrapper.FPFile", "com.valmelix.transformer.wrapper.q",
						"com.valmelix.transformer.wrapper.r", "com.valmelix.logger.b",
						"com.valmelix.transformer.wrapper.j", "com.valmelix.transformer.wrapper.SafeFileReader",
						"com.valmelix.transformer.wrapper.DatabaseOpenHelper", "com.valmelix.transformer.wrapper.FPDownloadManager", "com.valmelix.transformer.wrapper.FPDownloadManager$Request",
						"com.valmelix.transformer.wrapper.ContactsContractWrappers$ContentProviderOperationBuilder", "com.valmelix.locksmith.tunnel.HttpTunnel$FPCall",
						"com.valmelix.transformer.wrapper.SafeFileWriter", "com.valmelix.transformer.wrapper.FilenameFilter", "com.valmelix.transformer.wrapper.b.b",
						"com.valmelix.transformer.wrapper.JarArchive", "android.support.v4.content.FPFileProvider"})
public final class FPReflect {

	// toFP maps a name from PathList to its loaded class. fromFP is the reverse mapping, from
	// class to that name.
	private static Map toFP = new HashMap();
	private static Map fromFP = new HashMap();

	private FPReflect() { }

	static {
		{
			final String[] p = FPReflect.class.getAnnotation(PathList.class).value();
			final String[] w = FPReflect.class.getAnnotation(PathFilter.class).value();
			// A length mismatch fails class initialisation, so any later use of FPReflect throws.
			if (p.length != w.length) {
				throw new RuntimeException("Reflection array length mismatch!");
			}
			for (int i = 0; i < p.length; i++) {
				Class cls;
				try {
					// The class is loaded without initialising it. Entries whose class is absent
					// are logged and left out of both maps.
					cls = Class.forName(w[i], false, FPReflect.class.getClassLoader());
				}
				catch (ClassNotFoundException e) {
					AppLog.debug("FPReflect", "Skipping class " + w[i]);
					continue;
				}
				toFP.put(p[i], cls);
				fromFP.put(cls, p[i]);
			}
		}
	}

	static String getTransformedName(String s) {
		// Names that are not in the table are returned unchanged.
		return toFP.containsKey(s) ? ((Class) toFP.get(s)).getName() : s;
	}

	public static String getOriginalName(Class cls) {
		return fromFP.containsKey(cls) ? fromFP.get(cls).toString() : cls.getName();
	}

	public static String getName(Class cls) {
		String retval = (String) fromFP.get(cls);
		if (retval == null) {
			retval = cls.getName();
		}
		return retval;
	}

	public static String getSimpleName(Class cls) {
		String name;

		// Follows Class.getSimpleName: arrays get "[]" added to the component's name, and
		// anonymous classes give "".
		if (cls.isArray()) {
			name = getSimpleName(cls.getComponentType()) + "[]";
		} else {
			if (cls.isAnonymousClass()) {
				name = "";
			} else {
				String simpleName = getName(cls);
				// For nested classes, the part after the last '$' is kept, then the part after the
				// last '.', so the mapped names get the same treatment.
				if ((cls.isMemberClass()) || (cls.isLocalClass())) {
					int dollar = simpleName.lastIndexOf('$');
					if (dollar != -1) {
						simpleName = simpleName.substring(dollar + 1);
					}
				}

				int dot = simpleName.lastIndexOf('.');
				if (dot != -1) {
					simpleName = simpleName.substring(dot + 1);
				}

				name = simpleName;
			}
		}

		return name;
	}

	public static Class forName(String name, boolean b, ClassLoader loader) throws ClassNotFoundException {
		// A name in the table returns the mapped class without using the given loader or flag.
		Class cls = (Class) toFP.get(name);

		if (cls == null) {
			cls = Class.forName(name, b, loader);
		}

		return cls;
	}

	public static Class forName(String name) throws ClassNotFoundException {
		Class cls = (Class) toFP.get(name);

		if (cls == null) {
			cls = Class.forName(name);
		}

		return cls;
	}

	public static Class loadClass(ClassLoader loader, String name) throws ClassNotFoundException {
		Class cls = (Class) toFP.get(name);

		if (cls == null) {
			cls = loader.loadClass(name);
		}

		return cls;
	}

	public static Class tofp(Class cls) {

		if (cls != null) {
			Class tmp = (Class) toFP.get(cls.getName());

			if (tmp != null) {
				cls = tmp;
			}
		}

		return cls;
	}

	public static Class[] tofp(Class[] _cls) {

		if (_cls != null) {
			Class[] cls = new Class[_cls.length];

			for (int i = 0; i < cls.length; i++) {
				cls[i] = tofp(_cls[i]);
			}

			_cls = cls;
		}

		return _cls;
	}

	public static Class fromfp(Class cls) {

		if (cls != null) {
			String name = (String) fromFP.get(cls);

			if (name != null) {
				try {
					// Looks the mapped name up again. If it cannot be loaded, the class given is
					// returned unchanged.
					cls = Class.forName(name, false, FPReflect.class.getClassLoader());
				}
				catch (ClassNotFoundException e) {
					AppLog.debug("FPReflect", "Can't find original class: " + name);
					e.printStackTrace();
				}
			}
		}

		return cls;
	}

	public static Class[] fromfp(Class[] _cls) {

		if (_cls != null) {
			Class[] cls = new Class[_cls.length];

			for (int i = 0; i < cls.length; i++) {
				cls[i] = fromfp(_cls[i]);
			}

			_cls = cls;
		}

		return _cls;
	}

	public static Constructor getConstructor(Class cls, Class... parameterTypes) throws NoSuchMethodException {
		Constructor constructor;

		try {
			// First tries the types as given. If that fails, it retries with each mapped class
			// swapped for its PathList counterpart.
			constructor = cls.getConstructor(parameterTypes);
		}
		catch (NoSuchMethodException e) {
			constructor = cls.getConstructor(fromfp(parameterTypes));
		}

		return constructor;
	}

	public static Constructor getDeclaredConstructor(Class cls, Class... parameterTypes) throws NoSuchMethodException {
		Constructor constructor;

		try {
			constructor = cls.getDeclaredConstructor(parameterTypes);
		}
		catch (NoSuchMethodException e) {
			constructor = cls.getDeclaredConstructor(fromfp(parameterTypes));
		}

		return constructor;
	}

	public static Method getMethod(Class cls, String name, Class... parameterTypes) throws NoSuchMethodException {
		Method method;

		try {
			method = cls.getMethod(name, parameterTypes);
		}
		catch (NoSuchMethodException ex) {
			method = cls.getMethod(name, fromfp(parameterTypes));
		}

		return method;
	}

	public static Method getDeclaredMethod(Class cls, String name, Class... parameterTypes) throws NoSuchMethodException {
		Method method;

		try {
			method = cls.getDeclaredMethod(name, parameterTypes);
		}
		catch (NoSuchMethodException ex) {
			method = cls.getDeclaredMethod(name, fromfp(parameterTypes));
		}

		return method;
	}

	public static Class[] getExceptionTypes(Method method) {
		// The reflected types are turned into the mapped classes where the table has them.
		return tofp(method.getExceptionTypes());
	}

	public static Class[] getExceptionTypes(Constructor constructor) {
		return tofp(constructor.getExceptionTypes());
	}

	public static Class[] getParameterTypes(Method method) {
		return tofp(method.getParameterTypes());
	}

	public static Class[] getParameterTypes(Constructor constructor) {
		return tofp(constructor.getParameterTypes());
	}

	public static Class getReturnType(Method method) {
		return tofp(method.getReturnType());
	}

	public static StackTraceElement[] getStackTrace(Throwable e) {
		ArrayList<StackTraceElement> traces = new ArrayList<StackTraceElement>();
		for (StackTraceElement stackTraceElement : e.getStackTrace()) {
			// Drops every frame whose class name starts with "com.valmelix.", so a trace made
			// only of such frames gives an empty array.
			if (!stackTraceElement.getClassName().startsWith("com.valmelix.")) {
				traces.add(stackTraceElement);
			}
		}
		return traces.toArray(new StackTraceElement[traces.size()]);
	}
}
