package brinodex.adapter.frontend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 * The class <code>WNGOutputStream</code> defines
 * a ServletOutputStream used by the {@link WNGHttpServletResponse}
 * object.
 */
public class WNGOutputStream extends ServletOutputStream {

  private ServletOutputStream out;
  private ByteArrayOutputStream outByte;

  /**
   * Create a new WNGOutputStream
   * 
   * @param out
   *          the ServletOutputStream to write to
   */
  public WNGOutputStream(ServletOutputStream out) {
    this.out = out;
    this.outByte = new ByteArrayOutputStream();
  }

  @Override
  public void write(int b) throws IOException {
    outByte.write(b);
  }

  @Override
  public void close() throws IOException {
  }

  /**
   * This method closes the buffer and the original output stream.
   */
  public void wngClose() throws IOException {
    outByte.close();
    out.close();
  }
  
  @Override
  public void flush() throws IOException {
    outByte.flush();
  }

  /**
   * This method writes the buffered data to the original output stream.
   */
  public void wngFlush() throws IOException {
    if (outByte.size() != 0) {
      out.write(outByte.toByteArray());
      out.flush();
    }
  }

  @Override
  public String toString() {
    return outByte.toString();
  }

  /**
   * Get the size of all content that has been stored without being flushed to the destination.
   * 
   * @return size as int
   */
  public int getSize() {
    return outByte.size();
  }
  
  /**
   * Delete all content that is stored and hasn't been flushed.
   */
  public void deleteContent() {
    outByte = new ByteArrayOutputStream();
  }
}
