/*
 * Round-trips a MobileInfo list through Java serialization and Base64 text. String2SceneList
 * reverses SceneList2String using the same Base64 flags and ASCII charset.
 */
package com.norvolor.qinqingbao.utils;

import android.util.Base64;

import com.norvolor.qinqingbao.bean.MobileInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 通讯录列表与字符串互转，用于存入 SharedPreferences
 */
public class PhoneSaveUtil {

	/**
	 * 列表经 Java 序列化后转成 Base64 字符串。
	 * MobileInfo 的 basephoto（Bitmap）不能序列化，不为 null 时抛 NotSerializableException。
	 */
	public static String SceneList2String(List<MobileInfo> list) throws IOException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
		objectOutputStream.writeObject(list);
		// The stream is closed before toByteArray so that buffered object data is flushed into the
		// byte array.
		objectOutputStream.close();
		// Base64.DEFAULT wraps lines, and the DEFAULT decode accepts them.
		return new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT), "US-ASCII");
	}

	/**
	 * SceneList2String 的逆操作
	 */
	@SuppressWarnings("unchecked")
	public static List<MobileInfo> String2SceneList(String sceneListString) throws IOException, ClassNotFoundException {
		byte[] bytes = Base64.decode(sceneListString.getBytes("US-ASCII"), Base64.DEFAULT);
		ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			// The cast is unchecked: a stored list with another element type is not caught here
			// but fails later with a ClassCastException when an element is used as a MobileInfo.
			return (List<MobileInfo>) objectInputStream.readObject();
		} finally {
			objectInputStream.close();
		}
	}
}
