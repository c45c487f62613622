/*
 * Converts a MotoCmd field to and from a TEXT column holding its command code and optional data as
 * one decimal number. Reading looks the code up through MotoCmd.valueOf and then attaches the data
 * to the returned object. Writing uses the same "cmd,data" text as the other command converters.
 */
package com.solmeno.xutils.Converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.solmeno.data.Constants;
import com.solmeno.data.DataUtils;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

//代表数据库表对应字段的类型，要与table类代表字段的类型一致
public class MotoCmdColumnConverter implements ColumnConverter<Constants.MotoCmd> {
    /**
     * Reads "cmd,data" or "cmd" text; a missing data field gives no data (null). For example, "5,6" maps code 5 through
     * MotoCmd.valueOf and sets data 6 as bytes. Null or empty text yields null.
     */
    @Override
    public Constants.MotoCmd getFieldValue(Cursor cursor, int index) {
        Constants.MotoCmd motoCmd = null;
        if (!cursor.isNull(index)) {
            String values = cursor.getString(index);
            if (!TextUtils.isEmpty(values)){
                String[] valueStrs = values.split(",");
                int cmd = Integer.parseInt(valueStrs[0]);
                byte[] cmdData = null;
                if (valueStrs.length > 1) {
                    long data = Long.parseLong(valueStrs[1]);
                    cmdData = DataUtils.longToBytes(data);
                }
                // The lookup result is cast and then changed with setData, so the data read here
                // is set on whatever object valueOf returns for that code.
                motoCmd = (Constants.MotoCmd) Constants.MotoCmd.valueOf(cmd);
                motoCmd.setData(cmdData);

            }
        }
        return motoCmd;
    }

    @Override
    public Object fieldValue2DbValue(Constants.MotoCmd fieldValue) {

        return toXutils(fieldValue);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.TEXT;
    }

    private String toXutils(Constants.MotoCmd cmd){
        byte[] b = cmd.getData();
        // Null or empty data writes only the code, for example "5", which reads back with null
        // data.
        if (b==null||b.length==0){
            return cmd.getCmd()+"";
        }else {
            return cmd.getCmd() + "," + DataUtils.bytesToLong(b);
        }
    }
}
