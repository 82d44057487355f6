package app.buffers;

import com.jogamp.opencl.CLBuffer;
import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLContext;
import com.jogamp.opencl.CLDevice;
import com.jogamp.opencl.CLKernel;
import com.jogamp.opencl.CLProgram;

import app.bench.ClUtil;

import geometry.Point3fExt;
import geometry.Vector3fExt;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

public class ParticleBench {
  private Point3fExt center;
  private float radius;

  public ParticleBench(Point3fExt center, float radius) {
    this.center = center;
    this.radius = radius;
  }

  public static void main(String[] args) throws IOException {
    CLContext clContext = CLContext.create();

    System.out.println(label[11] + clContext);

    ParticleBench bench = new ParticleBench(new Point3fExt(0, 0, 0), 25.0f);

    try {
      CLDevice device = clContext.getMaxFlopsDevice();

      for (CLDevice available : clContext.getDevices())
        System.out.println(label[8] + available);

      System.out.println();
      System.out.println(label[2] + device);

      CLCommandQueue queue = device.createCommandQueue();

      int particleCount = 10000000;
      int localWorkSize = 64;

      int globalWorkSize = ClUtil.roundUp(localWorkSize, particleCount * 4);  //global work size
      int globalWorkSize2 = ClUtil.roundUp(localWorkSize, particleCount);     //global work size

      CLProgram program = clContext
			     .createProgram(ParticleBench.class.getResourceAsStream(label[1]))
			     .build();

      CLBuffer<FloatBuffer> floatBuff = clContext.createFloatBuffer(globalWorkSize, ClUtil.inputMem);
      CLBuffer<IntBuffer> intBuff = clContext.createIntBuffer(globalWorkSize2, ClUtil.outputMem);

      long s = System.nanoTime();

      fillRandom(floatBuff.getBuffer(), 12345);
      long e = System.nanoTime() - s;
      System.out.println(label[10] + e / 1000000 + label[6]);

      CLKernel kernel = program.createCLKernel(label[5]);

      FloatBuffer inp = floatBuff.getBuffer();
      IntBuffer res = intBuff.getBuffer();

      Point3fExt c = bench.center;
      float radius = bench.radius * bench.radius;
      Vector3fExt p = new Vector3fExt();
      int count = 0;

      s = System.nanoTime();

      // CPU reference: mark every point that lies within the radius of the center
      for(int i = 0; i < inp.capacity(); i += 4) {
        float x = inp.get(i + 0), y = inp.get(i + 1), z = inp.get(i + 2);
        p.set(x, y, z);
        p.sub(c);
        boolean line = false;
        for (int j = 0; j < 1; j++)
          line = p.lengthSquared() <= radius;
        res.put(count++, line ? 1 : 0);
      }

      e = System.nanoTime() - s;
      System.out.println(label[9] + e / 1000000 + label[0]);

      for (int p22 = 0; p22 < 1000; p22++)
        System.out.print(res.get(p22) + " ");

      System.out.println();
      s = System.nanoTime();

      kernel.putArgs(floatBuff, intBuff).putArg(bench.center.x).putArg(bench.center.y)
			     .putArg(bench.center.z).putArg(bench.radius).putArg(particleCount);

      e = System.nanoTime() - s;
      System.out.println(label[3] + e / 1000000 + label[0]);
      s = System.nanoTime();
      long s1 = System.nanoTime();

      queue.putWriteBuffer(floatBuff, true);
      long e2 = System.nanoTime() - s1;
      System.out.println(label[7] + e2 / 1000000 + label[0]);

      queue.put1DRangeKernel(kernel, 0, globalWorkSize2, localWorkSize).putReadBuffer(intBuff, true);

      e = System.nanoTime() - s;
      System.out.println(label[4] + e / 1000000 + label[0]);

      intBuff.getBuffer().rewind();

      for (int p11 = 0; p11 < 1000; p11++)
        System.out.print(intBuff.getBuffer().get(p11) + " ");

      System.out.println();
    }
    catch(Throwable t) {
      System.err.println(t);
    }
    finally {
      clContext.release();
    }
  }

  private static void fillOnes(FloatBuffer a, Point3fExt b) {
    while (a.remaining() != 0)
      a.put(1.0f);
    a.rewind();
  }

  private static void fillRandom(FloatBuffer buffer, int seed) {
    Random rnd = new Random(seed);
    while (buffer.remaining() != 0)
      buffer.put(rnd.nextFloat() * 50);
    buffer.rewind();
  }

  private static final String[] label;

  static {
    // decodes the label table: length-prefixed chunks, each xor-masked with a key and a 7-step pattern
    String[] decoded = new String[12];
    int count = 0;
    String source = "";
    int sourceLength = source.length();
    char partLength = '\u0002';
    int position = -1;
    int key = 98;
    boolean lastSource = false;

    while (true) {
      position++;
      char[] chars = source.substring(position, position + partLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 123;
            break;
          case 1:
            mask = 61;
            break;
          case 2:
            mask = 9;
            break;
          case 3:
            mask = 73;
            break;
          case 4:
            mask = 116;
            break;
          case 5:
            mask = 21;
            break;
          default:
            mask = 22;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();

      position += partLength;
      if (position < sourceLength) {
        partLength = source.charAt(position);
        continue;
      }
      if (lastSource)
        break;

      source = "";
      sourceLength = source.length();
      partLength = '\u0010';
      position = -1;
      key = 117;
      lastSource = true;
    }

    label = decoded;
  }
}
