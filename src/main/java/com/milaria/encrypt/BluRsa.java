package com.milaria.encrypt;

// An RSA key pair as Base64 strings (X.509 public key, PKCS#8 private key).
public class BluRsa 
{
	private String publicKey;
	private String privateKey;
	
	/**
	 * Holds the strings as given; genKeyPair in RSAUtils fills them.
	 */
	public BluRsa(String publicKey, String privateKey)
	{
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}
	
	public String getPublicKey()
	{
		return publicKey;
	}
	
	public String getPrivateKey()
	{
		return privateKey;
	}
}
