package nin.common;

/**
 * 要处理的异常
 */
class MyException extends Exception {
}
