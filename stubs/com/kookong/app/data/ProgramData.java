// Stand-in for the Kookong IR SDK's com.kookong.app.data.ProgramData (program data of a channel). Only its type is
// used (com.hzy.tvmao.task.ProgramDataJob).
package com.kookong.app.data;

public class ProgramData {
}
