// Stand-in for the Kookong IR SDK's com.hzy.tvmao.task.ProgramDataTask (owner of ProgramDataJob; no call of the app
// asks for program data).
package com.hzy.tvmao.task;

public class ProgramDataTask extends BaseTask {
}
