/*
 * Collects each spreadsheet row that EasyExcel parses, then, once the sheet is done, uses the
 * first row as column names and passes each later row to sqlInterface.excuteSql as a name-to-value
 * map, together with namespace and sqlid. Rows pile up in datas in the order they are read, so the
 * whole sheet is held in memory until doAfterAllAnalysed runs.
 */
package com.talroro.excel;

import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.metadata.Sheet;
import com.alibaba.excel.read.context.AnalysisContext;
import com.alibaba.excel.read.event.AnalysisEventListener;
import com.talroro.core.service.SqlInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExcelListener extends AnalysisEventListener {
	// 自定义用于暂时存储data。
	// 可以通过实例获取该值
	private List<Object> datas = new ArrayList<Object>();
	/**
	 * Sheet and writer are only kept through their getters and setters.
	 */
	Sheet sheet;
	private ExcelWriter writer;

	private SqlInterface sqlInterface;
	private String namespace;
	private String sqlid;

	public ExcelListener() {
	}

	public ExcelListener(SqlInterface sqlInterface) {
		this.sqlInterface = sqlInterface;
	}

	public ExcelListener(String namespace, String sqlid, SqlInterface service) {
		this.namespace = namespace;
		this.sqlid = sqlid;
		this.sqlInterface = service;
	}

	/**
	 * 这个每一条数据解析都会来调用
	 *
	 * @param object
	 * @param context
	 */
	public void invoke(Object object, AnalysisContext context) {
		// Each row is stored as it arrives. doAfterAllAnalysed later casts every stored row to
		// List<String>.
		datas.add(object);
		List<List<String>> ll = new ArrayList<List<String>>();// 必须是String类型

		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = null;
		try {
			// 序列化，oos为序列化流，用来完成序列化
			out = new ObjectOutputStream(byteOut);
			// 要序列化的对象
			out.writeObject(object);
			// 从流中获取序列化后的数组
			ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
			ObjectInputStream in = new ObjectInputStream(byteIn);
			// 反序列化,ois为反序列化流
			List<String> dest = (List<String>) in.readObject();
			ll.add(dest);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		doSomething(object);
	}

	@Override
	public void doAfterAllAnalysed(AnalysisContext context) {
		System.out.println(datas.toString());
		// The first row gives the keys. With no rows at all, get(0) throws
		// IndexOutOfBoundsException.
		List<String> keyList = (List<String>) datas.get(0);
		for (int i = 1; i < datas.size(); i++) {
			List<String> valueList = (List<String>) datas.get(i);
			System.out.println("valueList:" + valueList.toString());
			Map<String, String> param = new HashMap<>();

			for (int j = 0; j < keyList.size(); j++) {
				// A column is left out when its header is null, when the row is shorter than the
				// header, or when the cell is null or the text "null".
				if (keyList.get(j) != null && j < valueList.size() && valueList.get(j) != null && !"null".equals(valueList.get(j))) {
					param.put(keyList.get(j), valueList.get(j));
				}
			}
			System.out.println("param:" + param.toString());
			try {
				//有什么需要补充的信息，在param里继续写吧，反正param是能装一切的
				if (param.size() > 1) {
					sqlInterface.excuteSql(namespace, sqlid, param);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The first failing row stops the loop, and the exception is rethrown to the
				// reader.
				throw e;
			}
		}
	}

	/**
	 * 处理一行数据，这里可以执行一些额外操作。
	 * 
	 */
	private void doSomething(Object object) {
	}

	public List<Object> getDatas() {
		return datas;
	}

	public void setDatas(List<Object> datas) {
		this.datas = datas;
	}

	public Sheet getSheet() {
		return sheet;
	}

	public void setSheet(Sheet sheet) {
		this.sheet = sheet;
	}

	public ExcelWriter getWriter() {
		return writer;
	}

	public void setWriter(ExcelWriter writer) {
		this.writer = writer;
	}

}
