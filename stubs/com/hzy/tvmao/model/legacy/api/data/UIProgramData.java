// Stand-in for the Kookong IR SDK's com.hzy.tvmao.model.legacy.api.data.UIProgramData (program data made for display).
// Only its type is used (com.hzy.tvmao.task.ProgramDataJob).
package com.hzy.tvmao.model.legacy.api.data;

public class UIProgramData {
}
