package com.talroro.core.service;

import com.talroro.core.exception.ExceptionCenter;
import com.talroro.core.util.ParamUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.mapping.SqlCommandType;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Runs the MyBatis statement "namespace.sqlid" with the given parameters.
 */
@Service
public class FirstService implements SqlInterface {
    @Autowired
    private SqlSessionTemplate sqlSessionTemplate;

    /**
     * A select answers its rows; an insert, update or delete answers the number of rows changed.
     */
    @Override
    public Object excuteSql(String namespace, String sqlid, Map param) throws ExceptionCenter {
        String statement = namespace + "." + sqlid;
        try {
            if (sqlSessionTemplate.getConfiguration().getMappedStatement(statement).getSqlCommandType() == SqlCommandType.SELECT) {
                return sqlSessionTemplate.selectList(statement, param);
            }
            return sqlSessionTemplate.update(statement, param);
        } catch (Exception e) {
            throw new ExceptionCenter(HttpStatus.INTERNAL_SERVER_ERROR, ParamUtil.getError(e));
        }
    }

    /**
     * Folds the rows of a select into one map of each row's "key" to its "value".
     */
    public Map kv(String namespace, String sqlid, Map param) throws ExceptionCenter {
        Map retMap = new HashMap();
        for (Map row : (List<Map>) excuteSql(namespace, sqlid, param)) {
            retMap.put(row.get("key"), row.get("value"));
        }
        return retMap;
    }

    public Object selectOne(String namespace, String sqlid, Object... keyValues) {
        return sqlSessionTemplate.selectOne(namespace + "." + sqlid, ParamUtil.arrayToMap(null, keyValues));
    }

    public List selectList(String namespace, String sqlid, Object... keyValues) {
        return sqlSessionTemplate.selectList(namespace + "." + sqlid, ParamUtil.arrayToMap(null, keyValues));
    }
}
