package brinodex.adapter.frontend;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * During the processing of a single request, the WNGHttpServletResponse
 * is the HTTP response returned to the caller.
 */
public class WNGHttpServletResponse extends HttpServletResponseWrapper {
  private WNGOutputStream out;
  private String errorMsg = "";
  private int errorCode = -1;
  private int status = SC_OK;

  public WNGHttpServletResponse(HttpServletResponse response) throws IOException {
    super(response);
    out = new WNGOutputStream(response.getOutputStream());
  }
  
  @Override
  public void sendError(int sc, String msg) throws IOException {
    errorCode = sc;
    errorMsg = msg;
    status = sc;
    super.sendError(sc, msg);
  }

  @Override
  public void sendError(int sc) throws IOException {
    status = sc;
    super.sendError(sc);
  }

  @Override
  public void setStatus(int sc) {
    status = sc;
    super.setStatus(sc);
  }

  /**
   * Returns the HTTP status set for this response.
   * @return status code
   */
  public int getStatus() {
    return status;
  }
  
  /**
   * Returns the buffering output stream. Its content is only
   * written to the client by <tt>wngFlushBuffer()</tt>.
   */
  @Override
  public ServletOutputStream getOutputStream() throws IOException {
    return out;
  }
  
  /**
   * Does nothing. Use <tt>wngFlushBuffer()</tt> instead.
   */
  @Override
  public void flushBuffer() throws IOException {

  }

  /**
   * Flush output to channel.
   */
  public void wngFlushBuffer() throws IOException {
    super.setContentLength(out.getSize());
    out.wngFlush();
    super.flushBuffer();
  }
  
  /**
   * Returns if an error for this request has been set.
   * @return <code>true</code> if the error code is set, otherwise <code>false</code>
   */
  public boolean isErrorSet() {
    if (errorCode < 0) {
      return false;
    }
    return true;
  }
  
  /**
   * Returns the error code of the HTTP response (-1 if not set).
   * @return error code
   */
  public int getErrorCode() {
    return errorCode;
  }
  
  /**
   * Returns the corresponding error message (empty if not set).
   * @return error message
   */
  public String getErrorMsg() {
    return errorMsg;
  }
}
