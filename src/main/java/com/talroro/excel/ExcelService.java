/*
 * Reads the first sheet of an .xlsx or .xls file from a local path and hands its rows to an
 * ExcelListener, which runs the given SQL statement once for each data row. Any other file
 * extension is refused with an ExceptionCenter carrying status 500.
 */
package com.talroro.excel;

import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.metadata.Sheet;
import com.alibaba.excel.read.event.AnalysisEventListener;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.talroro.core.exception.ExceptionCenter;
import com.talroro.core.service.SqlInterface;
import com.talroro.upload.FileStorageProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class ExcelService {

	@Autowired
	private FileStorageProperties fileStorageProperties;
	/**
	 * 读取excel文件的第一个sheet
	 *
	 * 筛选将表头信息提取出来放到key集合中
	 * 
	 * 然后将其他行信息当做value值放进map里面
	 * 
	 * key:value 的形式传递
	 */
	public void readSheet(String fileName, String namespace, String sqlid, SqlInterface service) throws Exception {

		ExcelTypeEnum type = null;
		if (fileName.endsWith(".xlsx")) {
			type = ExcelTypeEnum.XLSX;
		} else if (fileName.endsWith(".xls")) {
			type = ExcelTypeEnum.XLS;
		} else {
			throw new ExceptionCenter(HttpStatus.INTERNAL_SERVER_ERROR, "请上传excel文件");
		}
		// The file is opened before the try, so a missing file throws FileNotFoundException
		// without reaching the finally.
		InputStream inputStream = getInputStream(fileName);
		try {
			//manual define listener,pass param
			AnalysisEventListener listener = new ExcelListener(namespace, sqlid, service);
			// 读取第一个sheet
			ExcelReader excelReader = new ExcelReader(inputStream, type, null, listener);
			// Sheet(1, 0) reads sheet 1 with no head rows, so the header row reaches the listener
			// as its first data row, which it uses as keys.
			excelReader.read(new Sheet(1, 0));
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The stream is closed whether or not reading failed, and a failed close is only
			// printed.
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private InputStream getInputStream(String fileName) throws FileNotFoundException {
		return new FileInputStream(new File(fileName));
	}
}
