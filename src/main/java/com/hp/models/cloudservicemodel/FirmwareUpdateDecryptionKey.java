/*
 * Holds a firmware decryption response: a Crypto block with key, iv, signature and method strings,
 * plus an announce string, all read through getters. Each toString formats its own fields, and the
 * outer one embeds the Crypto text.
 */
package com.hp.models.cloudservicemodel;

public class FirmwareUpdateDecryptionKey
{
    public static class Crypto
    {
        private String key;
        private String iv;
        private String signature;
        private String method;

        public String getKey()
        {
            return key;
        }

        public String getIv()
        {
            return iv;
        }

        public String getSignature()
        {
            return signature;
        }

        public String getMethod()
        {
            return method;
        }

        @Override
        public String toString()
        {
            return String.format( "Crypto(Key=%s, IV=%s, Sig=%s, Method=%s)",  getKey(), getIv(), getSignature(), getMethod());
        }
    }



    private Crypto crypto;
    private String announce;

    /*
    Getters
     */
    public Crypto getCrypto()
    {
        return crypto;
    }

    public String getAnnounce()
    {
        return announce;
    }


    @Override
    public String toString()
    {
        // A null Crypto prints as "null" through %s rather than throwing.
        return String.format( "DecryKey(Cry=%s, Ann=%s)",  getCrypto(), getAnnounce());
    }
}
