/*
 * Imports spreadsheets. It stores each multipart file through UploadService, then passes each
 * stored file's path under file.uploadDir to ExcelService.readSheet, together with the namespace,
 * the sqlid and FirstService, which runs the statement. The answer is UploadService's entry list.
 */
package com.talroro.excel;

import com.talroro.core.service.FirstService;
import com.talroro.upload.FileStorageProperties;
import com.talroro.upload.UploadService;

import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class Excel {

	@Autowired
	private UploadService uploadService;
	@Autowired
	private ExcelService excelService;
	@Autowired
	private FirstService firstService;
	@Autowired
	private FileStorageProperties fileStorageProperties;

	/**
	 * 上传excel文件，第一行为列名，其余每行执行一次 namespace.sqlid
	 */
	@RequestMapping("/api/excel/{namespace}.{sqlid}")
	public Object controller(@PathVariable String namespace, @PathVariable String sqlid, HttpServletRequest request) throws Exception {
		List<Object> files = uploadService.uploadMultipleFiles(request);
		for (Object file : files) {
			// The path is rebuilt from file.uploadDir and the entry's "name", so it must match the
			// name FileStorageService wrote.
			excelService.readSheet(Paths.get(fileStorageProperties.getUploadDir()).resolve((String) ((Map) file).get("name")).toString(), namespace, sqlid, firstService);
		}
		return files;
	}
}
