/*
 * Exposes /api/upload, which stores every multipart file of the request and answers the entry list
 * that UploadService returns.
 */
package com.talroro.upload;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class Upload {

    @Autowired
    private UploadService uploadService;

    @RequestMapping("/api/upload")
    public Object controller(HttpServletRequest request) throws Exception {
        return uploadService.uploadMultipleFiles(request);
    }
}
