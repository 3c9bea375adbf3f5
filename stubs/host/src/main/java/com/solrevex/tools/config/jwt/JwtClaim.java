/*
 * Stand-in for the absent host program: the claims of a JWT that the studio reads (subject, groups,
 * expiry).
 */
package com.solrevex.tools.config.jwt;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JwtClaim {

	private String sub;
	private List<String> grp;
	private long exp;

	public String getSub() {
		return sub;
	}

	public void setSub(String sub) {
		this.sub = sub;
	}

	public List<String> getGrp() {
		return grp;
	}

	public void setGrp(List<String> grp) {
		this.grp = grp;
	}

	public long getExp() {
		return exp;
	}

	public void setExp(long exp) {
		this.exp = exp;
	}
}
