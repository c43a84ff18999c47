/*
 * Posts multipart bodies to /api/upload and /api/excel/... and checks the stored files, the
 * answered entries and the rows an import inserts, read back through /api/kv/test.passwords.
 * Workbooks are built in memory with POI, as .xlsx and as .xls, from string grids in which null
 * leaves a cell empty.
 */
package com.talroro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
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

    /**
     * ByteArrayResource has no file name by default; overriding getFilename makes the multipart
     * writer send the part as a file with that name.
     */
    private static ByteArrayResource file(String name, byte[] content) {
        return new ByteArrayResource(content) {
            @Override
            public String getFilename() {
                return name;
            }
        };
    }

    private static ByteArrayResource workbook(Workbook workbook, String name, String[][] rows) throws Exception {
        Sheet sheet = workbook.createSheet();
        for (int i = 0; i < rows.length; i++) {
            Row row = sheet.createRow(i);
            for (int j = 0; j < rows[i].length; j++) {
                // A null entry skips that cell, so {null} yields a row with no cells at all.
                if (rows[i][j] != null)
                    row.createCell(j).setCellValue(rows[i][j]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        return file(name, out.toByteArray());
    }

    private Object upload(String url, ByteArrayResource... files) {
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        for (int i = 0; i < files.length; i++) {
            // Each file gets its own part name, f0, f1 and so on, in the given order, and the
            // answer keeps that order.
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
        // A POST with no body stores nothing and answers an empty list.
        assertEquals(List.of(), rest.postForEntity("/api/upload", null, List.class).getBody());
    }

    @Test
    void excelRowsRunTheStatementAndOtherFilesAreRefused() throws Exception {
        // The header row names the columns, so the extra "note" column and its position do not
        // matter; the blank third row is passed over and only xl1 and xl2 are inserted.
        String[][] rows = {{"account", "note", "password"}, {"xl1", null, "p1"}, {null}, {"xl2", "n", "p2"}};
        upload("/api/excel/test.insertUser", workbook(new XSSFWorkbook(), "users.xlsx", rows));
        assertEquals(Map.of("xl1", "p1", "xl2", "p2"), rest.postForEntity("/api/kv/test.passwords", Map.of("prefix", "xl%"), Map.class).getBody());
        // A file that is not Excel is refused with a message in the error body.
        Map error = (Map) upload("/api/excel/test.insertUser", file("users.txt", "x".getBytes()));
        assertEquals("请上传excel文件", error.get("message"));
    }

    @Test
    void excelShortRowsImportAndAFailedRowFailsTheImport() throws Exception {
        String[][] rows = {{"account", "password", "note"}, {"xs1", "p1"}, {"xs2", "p2", "n"}};
        ByteArrayResource sheet = workbook(new HSSFWorkbook(), "short.xls", rows);
        // A row shorter than the header, xs1 with no note cell, still imports.
        assertEquals("done", ((List<Map>) upload("/api/excel/test.insertUser", sheet)).get(0).get("status"));
        assertEquals(Map.of("xs1", "p1", "xs2", "p2"), rest.postForEntity("/api/kv/test.passwords", Map.of("prefix", "xs%"), Map.class).getBody());
        // Uploading the same sheet again repeats the inserts and hits the primary key, so the
        // import answers an error body with status 500.
        assertEquals(500, ((Map) upload("/api/excel/test.insertUser", sheet)).get("status"));
    }
}
