/*
 * Picks a licence key and a validation mode from the owner, then calls the one validation overload
 * that matches that mode on a background thread. Modes 1, 3 and 4 validate a key against the
 * owner's product data, while mode 2 asks a floating licence server for a licence and passes no
 * key. The validated licence is the worker's result, but done only logs, so a caller must take the
 * licence from the worker itself. Messages for handlers and logs come from a static table built
 * once when the class loads.
 */
package unnamed;

import com.license4j.DefaultFloatingLicenseInvalidHandlerImpl;
import com.license4j.DefaultFloatingLicenseServerConnectionErrorHandlerImpl;
import com.license4j.DefaultOnlineLicenseKeyCheckTimerHandlerImpl;
import com.license4j.License;
import com.license4j.LicenseValidator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import javax.swing.SwingWorker;

/**
 * 许可证验证任务类 - 后台执行许可证验证
 * 
 * 功能说明:
 * 1. 使用SwingWorker在后台线程执行耗时的许可证验证操作
 * 2. 根据授权模式选择相应的验证方式
 * 3. 支持浮动授权（连接浮动许可证服务器）和带在线检查定时器的验证等方式
 * 
 * SwingWorker工作原理:
 * - doInBackground(): 在后台线程中执行验证任务（避免UI冻结）
 * - done(): 在事件调度线程(EDT)中执行
 */
class LicenseCheckWorker extends SwingWorker<License, Integer>
{
    /** 许可证客户端 - 提供验证所需的配置信息 */
    final LicenseClient owner;
    
    /** 为true时不使用已保存的用户名，改用许可证密钥和授权模式 */
    private final boolean retry;

    /**
     * 构造函数
     * 
     * @param owner 许可证客户端 - 提供许可证验证所需的配置信息
     * @param retry 为true时不使用已保存的用户名
     */
    LicenseCheckWorker(final LicenseClient owner, final boolean retry) {
        super();
        this.owner = owner;
        this.retry = retry;
    }

    /**
     * 后台任务完成回调 - 在事件调度线程中执行，只记录日志
     */
    @Override
    protected void done() {
        Log.logger.info(strings[3]);
    }

    /**
     * 后台验证任务 - 在后台线程中执行
     * 
     * 验证流程:
     * 1. 根据重试标志和已保存的用户名选择验证密钥和授权模式
     * 2. 根据授权模式调用相应的验证方法
     * 
     * @return License 验证结果 - 服务器地址无法解析或授权模式未知时返回null
     */
    @Override
    protected License doInBackground() {
        final String domain = LicenseManager3.getDomain();
        String key;
        int mode;
        License license = null;
        // The saved user name is used only when it is set, retry is false and there is no domain,
        // and mode 1 is then forced whatever the owner's mode is; for example, retry false with a
        // saved name and no domain gives mode 1, while any domain sends the owner's licence key
        // and mode instead.
        if (this.owner.userName != null && !this.retry && domain == null) {
            key = this.owner.userName;
            mode = 1;
        }
        else {
            key = this.owner.licenseKey;
            mode = this.owner.mode;
        }
        
        // Each case ends in a break, so no mode falls through into the next one's validation.
        switch (mode) {
            case 1:
                // Mode 1 is plain key validation against the product's id, version, publisher key,
                // licensee and dates.
                license = LicenseValidator.validate(key, this.owner.application.productId, this.owner.application.productVersion, this.owner.application.publisherKey, this.owner.application.licensee, LicenseClient.expiryDate, this.owner.application.activationDate);
                break;
            case 2:
                try {
                    // The owner's company name is used as the floating server's host name; if it
                    // cannot be resolved the catch below runs and no licence is returned.
                    final InetAddress serverAddress = InetAddress.getByName(this.owner.companyName);
                    final String productId = this.owner.application.productId;
                    final String productVersion = this.owner.application.productVersion;
                    final String publisherKey = this.owner.application.publisherKey;
                    final String licensee = this.owner.application.licensee;
                    final Date expiryDate = LicenseClient.expiryDate;
                    final Date activationDate = this.owner.application.activationDate;
                    final int retryInterval = this.owner.retryInterval;
                    final String[] texts = LicenseCheckWorker.strings;
                    // Both floating handlers get a text from the string table and the flag true.
                    final DefaultFloatingLicenseInvalidHandlerImpl floatingLicenseInvalidHandler = new DefaultFloatingLicenseInvalidHandlerImpl(texts[4], true);
                    final String connectionErrorText = texts[2];
                    final DefaultFloatingLicenseServerConnectionErrorHandlerImpl floatingLicenseServerConnectionErrorHandler = new DefaultFloatingLicenseServerConnectionErrorHandlerImpl(connectionErrorText, true);
                    // The floating call passes no key; the retry interval is given to the server
                    // check, and the argument before the handlers is null.
                    license = LicenseValidator.validate(productId, productVersion, publisherKey, licensee, expiryDate, activationDate, serverAddress, retryInterval, null, floatingLicenseInvalidHandler, floatingLicenseServerConnectionErrorHandler);
                    break;
                }
                catch (UnknownHostException ex) {
                    Log.logger.error(Log.formatException(ex));
                    // This break keeps a failed lookup from falling into mode 3, so the result
                    // stays null.
                    break;
                }
            case 3:
                // Mode 3 uses the basic version, publisher key and licensee, and the shared last
                // status in place of the two dates.
                license = LicenseValidator.validate(key, this.owner.application.productId, this.owner.application.basicProductVersion, this.owner.application.basicPublisherKey, this.owner.application.basicLicensee, LicenseClient.lastStatus);
                break;
            case 4:
                // Mode 4 adds the owner's device id and a timer handler for repeated online key
                // checks, created with the flag false.
                license = LicenseValidator.validate(key, this.owner.application.productId, this.owner.application.productVersion, this.owner.application.publisherKey, this.owner.application.licensee, LicenseClient.expiryDate, this.owner.application.activationDate, this.owner.deviceId, new DefaultOnlineLicenseKeyCheckTimerHandlerImpl(LicenseCheckWorker.strings[1], false));
                break;
            default:
                // Any other mode is logged with the mode value as an argument, and null is
                // returned.
                Log.logger.error(LicenseCheckWorker.strings[0], mode);
                break;
        }
        return license;
    }
    
    /**
     * Holds the five texts used as log messages and handler texts, filled once by the static block
     * below.
     */
    private static final String[] strings;
    
    // 解密混淆后的字符串常量：每段以长度字符开头，逐字符异或还原
    static {
        final String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunkLength = '3';
        int mask = 29;
        boolean lastPart = false;
        int index = -1;
        while (true) {
            index++;
            final char[] chars = data.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0: {
                        key = 52;
                        break;
                    }
                    case 1: {
                        key = 56;
                        break;
                    }
                    case 2: {
                        key = 126;
                        break;
                    }
                    case 3: {
                        key = 30;
                        break;
                    }
                    case 4: {
                        key = 127;
                        break;
                    }
                    case 5: {
                        key = 108;
                        break;
                    }
                    default: {
                        key = 59;
                        break;
                    }
                }
                // Each char is XORed with the segment's mask combined with a key chosen by
                // position modulo 7, so the key pattern repeats every seven chars.
                chars[pos] = (char) (chars[pos] ^ (mask ^ key));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a segment, the char at the new index gives the next segment's length, and the
            // increment at the top of the loop steps past it.
            if ((index += chunkLength) < length) {
                chunkLength = data.charAt(index);
                continue;
            }
            // The first pass ends by switching to the second data block with its own length and
            // mask; lastPart makes the loop stop after that block.
            if (lastPart) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = '\u0015';
            mask = 109;
            index = -1;
            lastPart = true;
        }
        strings = decoded;
    }
}
