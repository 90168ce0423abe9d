package kd.hr.hrcs.bussiness.domain.service.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.ListDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algox.RowX;
import kd.hr.hbp.business.service.complexobj.plugin.PluginAlgoXFunction;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.query.function.PluginFieldAliasChangeFunction;
import kd.hr.hrcs.bussiness.domain.service.earlywarn.query.test.TestPluginAlgoXFunction;

class DemoPluginAlgoXFunctionTest {

    private static final String PREFIX = "PLUGIN_FIELD_ALIAS_PREFIX_";

    private static HRComplexObjFieldInfo pluginField(String number, DataTypeEnum type) {
        HRComplexObjFieldInfo info = new HRComplexObjFieldInfo();
        info.setAlias(PREFIX + number);
        info.setDataType(type);
        info.setFieldType("4");
        return info;
    }

    /** The query engine's part: the plugin function is built from the query's columns and asked for each row. */
    private static Object value(Class<? extends PluginAlgoXFunction> type, HRComplexObjFieldInfo info, RowMeta meta, Object... row) {
        try {
            PluginAlgoXFunction f = type.getConstructor(HRComplexObjContext.class, RowMeta.class, HRComplexObjFieldInfo.class)
                    .newInstance(new HRComplexObjContext(), meta, info);
            return f.getPluginFieldValue(new RowX(row));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void demoGivesTheFirstStringColumnOfTheFieldsTypeSuffixed() {
        RowMeta meta = new RowMeta(new Field[]{new Field("emp.id", DataType.LongType),
                new Field("emp.name", DataType.StringType), new Field("emp.code", DataType.StringType)});
        HRComplexObjFieldInfo text = pluginField("demo", DataTypeEnum.STRING);

        assertEquals("Alice_DEMO", value(DemoPluginAlgoXFunction.class, text, meta, 7L, "Alice", "E7"));
        // a plugin field of another type, or no string column: the constant
        assertEquals("DEMO", value(DemoPluginAlgoXFunction.class, pluginField("demo", DataTypeEnum.LONG), meta, 7L, "Alice", "E7"));
        assertEquals("DEMO", value(DemoPluginAlgoXFunction.class, text,
                new RowMeta(new Field[]{new Field("emp.id", DataType.LongType)}), 7L));

        assertTrue(Set.of("aaa", "bbb").contains(value(TestPluginAlgoXFunction.class, text, meta, 7L, "Alice", "E7")));
    }

    @Test
    void aliasChangeKeepsValuesAndRenamesPrefixedColumns() {
        RowMeta meta = new RowMeta(new Field[]{new Field("emp.name", DataType.StringType),
                new Field(PREFIX + "bonus", DataType.StringType), new Field(PREFIX + "grade", DataType.LongType)});
        List<Object[]> rows = new ArrayList<>();
        rows.add(new Object[]{"Alice", "Alice_DEMO", 3L});
        rows.add(new Object[]{"Bob", null, 4L});
        DataSet ds = new ListDataSet(meta, rows);

        DataSet mapped = ds.map(new PluginFieldAliasChangeFunction(
                List.of(pluginField("bonus", DataTypeEnum.STRING), pluginField("grade", DataTypeEnum.LONG)), ds.getRowMeta()));

        Field[] fields = mapped.getRowMeta().getFields();
        assertArrayEquals(new String[]{"emp.name", "bonus", "grade"},
                new String[]{fields[0].getAlias(), fields[1].getAlias(), fields[2].getAlias()});
        assertEquals("grade", fields[2].getName());
        Row first = mapped.next();
        assertEquals("Alice_DEMO", first.get("bonus"));
        assertEquals(3L, first.get("grade"));
        Row second = mapped.next();
        assertArrayEquals(new Object[]{"Bob", null, 4L}, new Object[]{second.get(0), second.get(1), second.get(2)});
    }
}
