/*
 * Checks the commands CmdFactory builds. Each device's key commands share one cmd name, are
 * numbered 0001 upward in the order they are passed, and carry an empty param. The assign and list
 * commands instead carry their argument as the param. assertCmds checks a run of commands against
 * their positions; assertCmd checks one command exactly.
 */
package com.solnodor.voice.manager;

import com.solnodor.voice.manager.CmdFactory.ControlCmdBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Every command CmdFactory builds: its cmd, its value code and its param ("" when none).
 */
@RunWith(RobolectricTestRunner.class)
public class CmdFactoryTest {

    /**
     * Command i (counted from 0) must have value i + 1 padded to four digits, so the tenth
     * air-filter command is 0010 and the eleventh AC command is 0011.
     */
    private static void assertCmds(String cmd, ControlCmdBean... beans) {
        for (int i = 0; i < beans.length; i++) {
            assertEquals(cmd, beans[i].getCmd());
            assertEquals(String.format("%04d", i + 1), beans[i].getValue());
            // Plain key commands carry "" rather than null as their param.
            assertEquals("", beans[i].getParam());
        }
    }

    @Test
    public void airFilterCommandsAreValues0001To0010() {
        assertCmds("airFilter", CmdFactory.openAirFilter(), CmdFactory.closeAirFilter(),
                CmdFactory.airFilterWindSpeedAdd(), CmdFactory.airFilterWindSpeedSub(),
                CmdFactory.airFilterPlay(), CmdFactory.airFilterPause(),
                CmdFactory.airFilterVolAdd(), CmdFactory.airFilterVolSub(),
                CmdFactory.airFilterMaxVol(), CmdFactory.airFilterMinVol());
    }

    @Test
    public void acCommandsAreValues0001To0011() {
        assertCmds("ac", CmdFactory.openAC(), CmdFactory.closeAC(), CmdFactory.acTempAdd(), CmdFactory.acTempSub(),
                CmdFactory.acCold(), CmdFactory.acHeat(), CmdFactory.acWindSpeedAdd(), CmdFactory.acWindSpeedSub(),
                CmdFactory.acSwingFlapUD(), CmdFactory.acSwingFlapLR(), CmdFactory.acAuto());
    }

    @Test
    public void stbKeysAre0001To0007AndAssignmentsCarryTheirParam() {
        assertCmds("stb", CmdFactory.stbPower(), CmdFactory.stbVolAdd(), CmdFactory.stbVolSub(), CmdFactory.stbMute(),
                CmdFactory.stbChannelAdd(), CmdFactory.stbChannelSub(), CmdFactory.stbBack());
        // The assign commands go on from the seven keys at 0008 to 0010 under the same cmd and
        // pass their argument through unchanged.
        assertCmd("stb", "0008", "CCTV-1", CmdFactory.assignProgram("CCTV-1"));
        assertCmd("stb", "0009", "video", CmdFactory.assignVideo("video"));
        assertCmd("stb", "0010", "123", CmdFactory.assignNumber("123"));
    }

    @Test
    public void listCommandsCarryTheirJson() {
        // Each list command has its own cmd name and takes the JSON text as its param without
        // changes; adding and deleting home devices share one cmd and differ only by value.
        assertCmd("schedule", "0001", "[{\"time\":\"07:00\"}]", CmdFactory.updateAlarm("[{\"time\":\"07:00\"}]"));
        assertCmd("timer_ctrl", "0001", "[]", CmdFactory.updateTimer("[]"));
        assertCmd("home_device", "0001", "{\"addrid\":\"01\"}", CmdFactory.addHomeDevice("{\"addrid\":\"01\"}"));
        assertCmd("home_device", "0002", "{\"addrid\":\"02\"}", CmdFactory.deleteHomeDevice("{\"addrid\":\"02\"}"));
        // a null param is sent as ""
        assertCmd("timer_ctrl", "0001", "", CmdFactory.updateTimer(null));
    }

    private static void assertCmd(String cmd, String value, String param, ControlCmdBean bean) {
        assertEquals(cmd, bean.getCmd());
        assertEquals(value, bean.getValue());
        assertEquals(param, bean.getParam());
    }
}
