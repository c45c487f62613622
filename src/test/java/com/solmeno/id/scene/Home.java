package com.solmeno.id.scene;

import com.solmeno.data.Constants;
import com.solmeno.data.Device;
import com.solmeno.data.HostDataEntity;
import com.solmeno.data.Scene;
import com.solmeno.data.Timer;
import com.solmeno.id.AppHost;

import java.util.Collections;

/** Scenes and timers made as their screens make them, for the scene, timer and favourite tests. */
public final class Home {

    private Home() {
    }

    /** The scene the app holds by this name, or null. */
    public static Scene scene(AppHost host, String name) {
        for (Scene s : host.sdk().getSceneList()) {
            if (name.equals(s.getName())) return s;
        }
        return null;
    }

    /** A scene of one command, made through the SDK as the scene screen makes it, once the hub has answered. */
    public static Scene scene(AppHost host, String name, Device device, Constants.MotoCmd cmd) {
        Scene scene = new Scene();
        scene.setName(name);
        scene.setPicNo((short) 1);
        Scene.SceneCmd c = new Scene.SceneCmd(device.getHostId(), device.getDeviceAddr());
        c.setCmd(cmd);
        scene.setSceneCmds(Collections.singletonList(c));
        scene.setEntityMode(HostDataEntity.EntityMode.Create);
        host.sdk().breedDataEntity(host.hostId, scene);
        host.waitFor("scene " + name, () -> scene(host, name) != null);
        return scene(host, name);
    }

    /** The timer the app holds by this name, or null. */
    public static Timer timer(AppHost host, String name) {
        for (Timer t : host.sdk().getTimerList()) {
            if (name.equals(t.getName())) return t;
        }
        return null;
    }

    /** A device timer, every day at hour:minute, made through the SDK as the timer screen makes it, once the hub has answered. */
    public static Timer timer(AppHost host, String name, Device device, Constants.MotoCmd cmd, int hour, int minute) {
        Timer timer = new Timer();
        timer.setName(name);
        timer.setPicNo((short) 3);
        timer.setTimerCmdType(Timer.TimerCmdType.SingleDevice);
        Scene.SceneCmd c = new Scene.SceneCmd(device.getHostId(), device.getDeviceAddr());
        c.setCmd(cmd);
        timer.putSceneCmd(c);
        timer.setTimerLoopMark(0x7f);
        timer.setHour((short) hour);
        timer.setMinute((short) minute);
        timer.setOn(true);
        timer.setEntityMode(HostDataEntity.EntityMode.Create);
        host.sdk().breedDataEntity(-1L, timer);
        host.waitFor("timer " + name, () -> timer(host, name) != null);
        return timer(host, name);
    }
}
