/*
 * Stand-in for the engine's sound library (libfmodex.so). The app only loads it; nothing on the
 * Java side calls into it, so it holds no function.
 */
