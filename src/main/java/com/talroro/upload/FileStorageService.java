/*
 * Saves one multipart file into the upload directory and answers the stored name, which callers
 * later resolve against the same directory.
 */
package com.talroro.upload;

import com.talroro.core.exception.ExceptionCenter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class FileStorageService {
    @Autowired
    private FileStorageProperties fileStorageProperties;

    /**
     * Writes the file into file.uploadDir under its cleaned original name and returns that name.
     */
    public String storeFile(MultipartFile file) throws ExceptionCenter {
        String fileName = StringUtils.cleanPath(file.getOriginalFilename());
        // A name that still holds ".." after cleanPath is refused with 400 before anything is
        // written.
        if (fileName.contains("..")) {
            throw new ExceptionCenter(HttpStatus.BAD_REQUEST, "文件名不合法: " + fileName);
        }
        Path dir = Paths.get(fileStorageProperties.getUploadDir());
        try (InputStream in = file.getInputStream()) {
            // Creates the directory on first use and leaves an existing one as it is.
            Files.createDirectories(dir);
            // REPLACE_EXISTING lets a second upload under the same name overwrite the first
            // instead of failing.
            Files.copy(in, dir.resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
            return fileName;
        } catch (IOException e) {
            throw new ExceptionCenter(HttpStatus.INTERNAL_SERVER_ERROR, "文件保存失败: " + e.getMessage());
        }
    }
}
