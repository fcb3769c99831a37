/*
 * Dispatches servlet calls to handler methods chosen by name. init() reflects over the public
 * methods of the runtime class and keeps those taking (HttpRequestInfo, HttpResponseExt), keyed by
 * method name. service() prepares the request and response, logs the parameters, looks up the
 * request's service name in that map and invokes the handler on this instance. Subclasses add
 * services by declaring such methods, using the helpers here to stream files back or bind request
 * parameters to a class.
 */
package com.draledex.commonlib.util.web;

import binding.RequestBinder;

import common.CloseablesKt;

import http.wrapper.ByteCountingStream;
import http.wrapper.HttpRequestInfo;
import http.wrapper.HttpResponseExt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import json.JsonResult;

public class RequestController extends HttpServlet {

	/**
	 * Filled only by init(); service() and printServiceList read it, so init must run first.
	 */
	private Map methodMap;

	public RequestController() {
	}

	public void finalizeJsonResponse(HttpResponseExt response, JsonResult jsonObj) {
		throw null;
	}

	public void finalizeStreamResponse(HttpResponseExt response, File file, String contentType) throws IOException {

		FileInputStream fin = null;
		ByteCountingStream out = null;
		try {
			response.setHeader("Content-Type", contentType);
			response.setHeader("Content-Length", new StringBuffer().append(file.length()).toString());

			fin = new FileInputStream(file);
			out = response.getByteCountingStream();

			// Copies in 1 MiB chunks, writing only the bytes each read returned; both streams are
			// closed quietly even when copying fails.
			byte[] buff = new byte[1048576];
			int read = -1;
			while ((read = fin.read(buff)) != -1) {
				out.write(buff, 0, read);
			}

			out.flush();

		} finally {

			CloseablesKt.closeQuietly(fin);
			CloseablesKt.closeQuietly(out);
		}
	}

	public Object getRequestParameter(HttpRequestInfo request, Class clazz) {

		Object obj = RequestBinder.bind(request, clazz);

		return obj;
	}

	@Override
	public void init() {

		// 메소드들을 찾아서 map 에 넣는다
		Method[] methods = this.getClass().getMethods();

		methodMap = new HashMap();
		for (int i=0; i < methods.length; i++) {

			Method method = methods[i];

			Class parameters[] = method.getParameterTypes();

			// Modifiers must equal PUBLIC exactly, so public methods that are also static, final
			// or synchronized are not registered; only one method is kept per name.
			boolean isMethodMatched = method.getModifiers() == Modifier.PUBLIC &&
				parameters.length == 2 &&
				parameters[0].equals(HttpRequestInfo.class) &&
				parameters[1].equals(HttpResponseExt.class);

			if (isMethodMatched) {

				methodMap.put(method.getName(), method);
			}
		}

		System.out.println("## RequestController 초기화되었습니다");
		System.out.println(new StringBuffer()
				.append("## ")
				.append(methodMap.size())
				.append(" 종류의 서비스프로세스가 준비되었습니다")
				.toString());
	}

	public void printServiceList(HttpRequestInfo request, HttpResponseExt response) throws IOException {

		ByteCountingStream bc = null;
		try {

			bc = response.getByteCountingStream();

			bc.print("## SERVICE LIST<br><br>");

			// Copying into a TreeMap lists the service names in sorted order.
			Set keySet = (new TreeMap(methodMap)).keySet();

			Iterator i_key = keySet.iterator();
			while (i_key.hasNext()) {
				bc.print(new StringBuffer().append(i_key.next()).append("<br>").toString());
			}

			bc.flush();

		} finally {

			CloseablesKt.closeQuietly(bc);
		}
	}

	public void service(HttpRequestInfo request, HttpResponseExt response) throws ServletException {

		request.prepare();
		response.prepare();

		String serviceName = request.getServiceName();
		// Null, empty or any-case "NULL" names become empty, which no method name can equal, so
		// such requests reach the ignore branch.
		if (serviceName == null || serviceName.length() < 1 || serviceName.toUpperCase().equals("NULL")) {

			serviceName = "";
		}

		System.out.println("## RequestController called");

		PrintStream err = System.out;

		// RequestParameter 수집한다
		StringBuffer buff = new StringBuffer();
		buff.append("\n");
		buff.append("## PARAMETER SUMMARY\n");

		// Starts at -1 so the first key is numbered 0.
		int num = -1;
		Enumeration keys = request.getParameterNames();
		while (keys.hasMoreElements()) {

			String key = (String) keys.nextElement();

			buff.append("# ").append(++num).append(" KEY : ").append(key).append("\n");

			String[] values = request.getValues();
			for (int i=0; i < values.length; i++) {

				buff.append("# ").append(num).append(" VALUE : ").append(values[i]).append("\n");
			}
		}

		err.println(buff.toString());

		// find method
		Method method = "service".equals(serviceName) ? null : (Method) methodMap.get(serviceName);
		if (method != null) {

			try {

				method.invoke(this, new Object[] {
						request,
						response
				});

			} catch (Exception e) {

				// Failures in the handler, including reflection errors, are printed and then
				// rethrown wrapped in ServletException.
				e.printStackTrace();

				throw new ServletException(e);
			}

		} else {

			System.out.println("## 규약을 지키지 않은 요청 - 무시합니다");
		}
	}
}
