package com.talroro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "file.uploadDir=target/uploads/")
class UploadTest {
    @Autowired
    private TestRestTemplate rest;

    private static ByteArrayResource file(String name, byte[] content) {
        return new ByteArrayResource(content) {
            @Override
            public String getFilename() {
                return name;
            }
        };
    }

    private Object upload(String url, ByteArrayResource... files) {
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        for (int i = 0; i < files.length; i++) {
            body.add("f" + i, files[i]);
        }
        return rest.postForEntity(url, body, Object.class).getBody();
    }

    @Test
    void uploadStoresEveryFileAndAnswersItsEntry() throws Exception {
        List<Map> files = (List<Map>) upload("/api/upload", file("up-a.txt", "hello".getBytes()), file("second.txt", "two".getBytes()));
        assertEquals(List.of("up-a.txt", "second.txt"), files.stream().map(f -> f.get("name")).toList());
        assertEquals("done", files.get(0).get("status"));
        assertEquals("hello", Files.readString(Paths.get("target/uploads/up-a.txt")));
        assertEquals("two", Files.readString(Paths.get("target/uploads/second.txt")));
        assertEquals(List.of(), rest.postForEntity("/api/upload", null, List.class).getBody());
    }

    @Test
    void excelRowsRunTheStatementAndOtherFilesAreRefused() throws Exception {
        XSSFWorkbook workbook = new XSSFWorkbook();
        XSSFSheet sheet = workbook.createSheet();
        String[][] rows = {{"account", "password"}, {"xl1", "p1"}, {"xl2", "p2"}};
        for (int i = 0; i < rows.length; i++) {
            sheet.createRow(i).createCell(0).setCellValue(rows[i][0]);
            sheet.getRow(i).createCell(1).setCellValue(rows[i][1]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        upload("/api/excel/test.insertUser", file("users.xlsx", out.toByteArray()));
        assertEquals(Map.of("xl1", "p1", "xl2", "p2"), rest.postForEntity("/api/kv/test.passwords", Map.of("prefix", "xl%"), Map.class).getBody());
        Map error = (Map) upload("/api/excel/test.insertUser", file("users.txt", "x".getBytes()));
        assertEquals("请上传excel文件", error.get("message"));
    }
}
