/*
 * Saves every file part of a multipart request through FileStorageService and describes each saved
 * file as a map. uploadMultipleFiles walks the part names and calls saveFile for each non-null
 * file, collecting the maps in order. A non-multipart request yields an empty list. saveFile
 * builds the public URL by prefixing the configured file.url to the stored name.
 */
package com.talroro.upload;

import com.talroro.core.exception.ExceptionCenter;
import com.talroro.core.util.ParamUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Service
public class UploadService {
    @Value("${file.url}")
    private String fileUrl;
    @Autowired
    private FileStorageService fileStorageService;

    public List<Object> uploadMultipleFiles(HttpServletRequest request) throws ExceptionCenter {
        CommonsMultipartResolver cmr = new CommonsMultipartResolver(request.getServletContext());
        List retList = new ArrayList();
        if (cmr.isMultipart(request)) {
            MultipartHttpServletRequest mRequest = (MultipartHttpServletRequest) request;
            Iterator files = mRequest.getFileNames();
            while (files.hasNext()) {
                MultipartFile mFile = mRequest.getFile((String) files.next());
                if (mFile != null) {
                    retList.add(saveFile(mFile));
                }
            }
        }
        return retList;
    }

    public Object saveFile(MultipartFile file) throws ExceptionCenter {
        String fileName = fileStorageService.storeFile(file);
        String fileFullUrl = fileUrl + fileName;
        // The id is the stored name up to its first dot, so "ab12.png" gives "ab12", and a name
        // without a dot is used whole.
        String id = fileName.split("[.]")[0];
        return ParamUtil.arrayToMap(null, "id", id, "mc", fileName, "name", fileName, "status", "done", "thumbUrl", fileFullUrl, "url", fileFullUrl, "type", file.getContentType(), "size", file.getSize());
    }
}
