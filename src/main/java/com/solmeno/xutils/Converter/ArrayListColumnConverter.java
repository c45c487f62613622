/*
 * Stores a list of scene commands in one TEXT column and reads it back. Writing turns each command
 * into a comma-separated entry (host, device, delay, command code and optional data as a decimal
 * number) and saves the entries as a JSON array of strings. Reading parses that array and rebuilds
 * each entry. The database layer calls getFieldValue on load and fieldValue2DbValue on save, and
 * getColumnDbType sets the column type.
 */
package com.solmeno.xutils.Converter;

import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.solmeno.data.Cmd;
import com.solmeno.data.DataUtils;
import com.solmeno.data.Scene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

public class ArrayListColumnConverter implements ColumnConverter<CopyOnWriteArrayList<Scene.SceneCmd>>{

    @Override
    public CopyOnWriteArrayList<Scene.SceneCmd> getFieldValue(Cursor cursor, int index) {
        CopyOnWriteArrayList<Scene.SceneCmd> list = new CopyOnWriteArrayList<Scene.SceneCmd>();
        // A NULL column gives a null list rather than an empty one, mirroring fieldValue2DbValue,
        // which writes NULL for a null list.
        if (cursor.isNull(index)) {
            list = null;
        } else {
            String json = cursor.getString(index);
            List<String> jsonData = JSONObject.parseArray(json, String.class);
            // Text that parses to no array leaves the list empty.
            if (jsonData != null) {
                for (String valueStr:jsonData){
                    // Each string becomes one element in array order; a non-numeric field makes
                    // the parse throw NumberFormatException out of this method.
                    list.add(getSceneCmdByString(valueStr));
                }
            }
        }
        return list;
    }

    @Override
    public Object fieldValue2DbValue(CopyOnWriteArrayList<Scene.SceneCmd> fieldValue) {
        String s;
        if (fieldValue != null) {
            List<String> toUtilsString = new ArrayList<String>();
            // Iterating a CopyOnWriteArrayList walks a snapshot, so changes made to the list
            // meanwhile do not disturb this loop.
            Iterator<Scene.SceneCmd> iter = fieldValue.iterator();
            while (iter.hasNext()) {
                Scene.SceneCmd sceneCmd = iter.next();
                toUtilsString.add(toXutils(sceneCmd));
            }
            s = JSONObject.toJSONString(toUtilsString);
        } else {
            s = null;
        }
        return s;
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.TEXT;
    }

    private Scene.SceneCmd getSceneCmdByString(String valueStr) {
        Scene.SceneCmd sceneCmd = null;
        if (!TextUtils.isEmpty(valueStr)){
            String[] valueStrs = valueStr.split(",");
            // Entries have four fields, and a fifth for a command with data. For example,
            // "12,34,0,5,6" gives host 12, device 34, delay 0, cmd 5 and data 6, and "12,34,0,5" the
            // same command without data. Shorter or empty entries become null list elements.
            if (valueStrs.length>3) {
                long hostId = Long.parseLong(valueStrs[0]);
                long deviceId = Long.parseLong(valueStrs[1]);

                int delayTime = Integer.parseInt(valueStrs[2]);
                int cmd = Integer.parseInt(valueStrs[3]);

                byte[] cmdData = valueStrs.length > 4 ? DataUtils.longToBytes(Long.parseLong(valueStrs[4])) : null;
                Cmd cmdShadow =  new Cmd.CmdShadow(cmd,cmdData);

                sceneCmd = new Scene.SceneCmd(hostId,DataUtils.longToBytes(deviceId),delayTime,cmdShadow);
            }
        }
        return sceneCmd;
    }

    public String toXutils(Scene.SceneCmd sceneCmd){
        String s;
        // A null command is written as an empty entry, which getSceneCmdByString reads back as a
        // null element, so nulls keep their place in the list.
        if (sceneCmd==null){
            s = "";
        }else {
            StringBuffer sb = new StringBuffer();
            sb.append(sceneCmd.getHostId()).append(",")
                    .append(sceneCmd.getDeviceId()).append(",")
                    .append(sceneCmd.getDelayTime()).append(",")
                    .append(toCmdXutils(sceneCmd.getCmdObj()));
            s = sb.toString();
        }
        return s;
    }

    private String toCmdXutils(Cmd cmd){
        byte[] b = cmd.getData();
        // Without data only the command code is written, for example "5" for command 5. With data
        // the bytes are folded to one long and appended, as in "5,6", which is the form the reader
        // expects in the fourth and fifth fields.
        if (b==null||b.length==0){
            return cmd.getCmd()+"";
        }else {
            return cmd.getCmd() + "," + DataUtils.bytesToLong(b);
        }
    }
}
