/*
 * Converts a command field to and from a TEXT column holding its code and, if present, its data
 * folded to one decimal number. Reading splits the text and rebuilds a CmdShadow. Writing goes
 * through toXutils, so any Cmd subtype can be stored, but a non-null value read back is always a
 * CmdShadow.
 */
package com.solmeno.xutils.Converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.solmeno.data.Cmd;
import com.solmeno.data.DataUtils;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

//代表数据库表对应字段的类型，要与table类代表字段的类型一致
public class CmdShadeColumnConverter implements ColumnConverter<Cmd> {
    /**
     * Reads the "cmd,data" text; the data field may be absent, giving no data. For example, "5,6" gives command 5 with
     * data 6 as bytes. Null or empty text yields null.
     */
    @Override
    public Cmd getFieldValue(Cursor cursor, int index) {
        Cmd.CmdShadow shadow = null;
        if (!cursor.isNull(index)) {
            String values = cursor.getString(index);
            if (!TextUtils.isEmpty(values)){
                String[] valueStrs = values.split(",");
                // A non-numeric field throws NumberFormatException out of this method.
                int cmd = Integer.parseInt(valueStrs[0]);
                byte[] cmdData = null;
                if (valueStrs.length > 1) {
                    long data = Long.parseLong(valueStrs[1]);
                    cmdData = DataUtils.longToBytes(data);
                }
                shadow =  new Cmd.CmdShadow(cmd,cmdData);
            }
        }
        return shadow;
    }

    @Override
    public Object fieldValue2DbValue(Cmd fieldValue) {

        return toXutils(fieldValue);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.TEXT;
    }

    private String toXutils(Cmd cmd){
        byte[] b = cmd.getData();
        // Null or empty data writes only the code, for example "5", which the reader turns back
        // into a command with null data.
        if (b==null||b.length==0){
            return cmd.getCmd()+"";
        }else {
            return cmd.getCmd() + "," + DataUtils.bytesToLong(b);
        }
    }
}
